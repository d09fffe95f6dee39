// Stand-in for Create, which no registry serves: only what the mod calls.
package com.zurrtum.create.content.trains.schedule.destination

/**
 * What a schedule entry tells the train to do.
 */
abstract class ScheduleInstruction

/**
 * Travel to the station whose name matches [filter], where `*` and `?` are wildcards.
 */
class DestinationInstruction(val filter: String) : ScheduleInstruction()
