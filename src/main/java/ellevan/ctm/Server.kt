/*
 * Serves the browser map with Ktor's CIO engine: each trains request encodes TrackMap.trains
 * afresh as JSON, and the signals stream is passed to SignalsSseRoute.
 */
package ellevan.ctm

import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.serialization.json.Json

/**
 * The web server the browser map reads, on [port].
 */
class Server(port: Int) {

    private val engine = embeddedServer(CIO, port) {
        routing {
            get("/api/trains") { call.respondText(Json.encodeToString(TrackMap.trains), ContentType.Application.Json) }
            get("/api/signals.sse") { SignalsSseRoute(this@Server)(this) }
        }
    }

    fun start() {
        // Does not block, so onInitialize goes on to launch its update loop.
        engine.start(wait = false)
    }
}
