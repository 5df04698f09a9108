/*
 * Holds one named, colored range of channels from StartChannel to StopChannel, as built in the
 * Settings defaults.
 */
package com.DralaVia.Engine;

public class ChannelGroup {
	public int Color;
	public String Name;
	public int StartChannel;
	public int StopChannel;

	public ChannelGroup(int Color, String Name, int StartChannel, int StopChannel) {
		this.Color = Color;
		this.Name = Name;
		this.StartChannel = StartChannel;
		this.StopChannel = StopChannel;
	}
}
