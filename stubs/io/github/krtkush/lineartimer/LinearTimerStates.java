// Stand-in for io.github.krtkush.lineartimer.LinearTimerStates: the states of a LinearTimer.
package io.github.krtkush.lineartimer;

public enum LinearTimerStates { INITIALIZED, ACTIVE, PAUSED, COMPLETE }
