/*
 * Callback that request objects use to report state codes back to their owner.
 */
package com.bririvio.personal.protocol;

public interface NetworkStateListener {
	static final int STATE_EXECUTE_ERROR=1;
	void stateChange(final int state);
}
