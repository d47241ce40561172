/*
 * Groups one nested listener interface whose single callback takes no arguments.
 */
package com.bririvio.personal.util;

public interface GPSVolume {

	//下发监听接口
	public interface ThreeGVolumeListner{
		public void sendInformMessageDeal();
	}
}
