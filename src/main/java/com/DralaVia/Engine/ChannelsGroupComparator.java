/*
 * Orders channel groups by ascending StartChannel; groups with equal starts compare as equal.
 */
package com.DralaVia.Engine;

import java.util.Comparator;

public class ChannelsGroupComparator implements Comparator<ChannelGroup> {
	@Override
	public int compare(ChannelGroup lhs, ChannelGroup rhs) {
		return Integer.valueOf(lhs.StartChannel).compareTo(rhs.StartChannel);
	}
}
