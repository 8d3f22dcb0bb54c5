/*
 * Lifecycle values of a task: pending, running, then cancelled, error or done.
 */
package com.mivorio.dev86290.app251874;

enum TaskState {
    PENDING,
    RUNNING,
    CANCELLED,
    ERROR,
    DONE
}
