// Stand-in for Create, which no registry serves: only what the mod calls.
package com.zurrtum.create.content.trains.schedule

import com.zurrtum.create.content.trains.schedule.destination.ScheduleInstruction

/**
 * A train's list of entries, repeated from the start when [cyclic].
 */
class Schedule(val entries: List<ScheduleEntry>, val cyclic: Boolean)

/**
 * One step of a schedule.
 */
class ScheduleEntry(val instruction: ScheduleInstruction)

/**
 * The schedule a train runs and the index of its entry in progress.
 */
class ScheduleRuntime(val schedule: Schedule?, var currentEntry: Int)
