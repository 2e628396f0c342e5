/*
 * A unit of work that can be run, identified by a string and cancelled.
 */
package belvanex.foundation.task

interface ITask {
    fun run()

    fun getId(): String

    fun cancel()
}
