package com.liquid.box.message;

/** Asks the task page to reload its tasks. */
public class TaskRefreshMessageEvent {
}
