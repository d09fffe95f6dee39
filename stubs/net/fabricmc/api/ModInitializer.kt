// Stand-in for Fabric Loader, which no registry serves.
package net.fabricmc.api

/**
 * A mod's main entrypoint, called once when the game starts.
 */
interface ModInitializer {
    fun onInitialize()
}
