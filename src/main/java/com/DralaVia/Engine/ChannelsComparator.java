/*
 * Orders Channel objects by ascending arfcn, comparing the int values as boxed Integers.
 */
package com.DralaVia.Engine;

import com.DralaVia.Engine.Hardware.Modem.Channel;

import java.util.Comparator;

public class ChannelsComparator implements Comparator<Channel> {
	@Override
	public int compare(Channel lhs, Channel rhs) {
		return Integer.valueOf(lhs.arfcn).compareTo(Integer.valueOf(rhs.arfcn));
	}
}
