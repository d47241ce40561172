/*
 * Declares a callback interface that receives a JSON string, with hooks to start and stop a
 * progress display.
 */
package com.bririvio.personal.json;

public interface JSONInterpret {
	
	public void launchProgress();
	
	public void interpret(String json);
	
	public void cancelProgress();

}
