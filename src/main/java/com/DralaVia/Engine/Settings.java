/*
 * Keeps the app settings in one static Current instance and stores them as JSON in a private app
 * file named "settings". Load must run first: it sets the context that Save uses and fills
 * Current, either from the file or from built-in defaults. For the defaults it sets fields one by
 * one, turns on every public Boolean field by reflection, then turns EScanSortEnabled back off and
 * saves the result. GetModeInString maps the chosen NetworkMode to a display label.
 */
package com.DralaVia.Engine;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Settings {
	/**
	 * Null until Load has run; it is the object that Save writes out whole.
	 */
	public static Settings Current;
	public String BalanceNumber1, BalanceNumber2, BalanceNumber3, BalanceNumber4, BalanceNumber5, BalanceNumber6;
	/**
	 * The Ber numbers get no default on first start and stay null.
	 */
	public String BerNumber1, BerNumber2, BerNumber3, BerNumber4, BerNumber5, BerNumber6;

	public String SIM1Name, SIM2Name, SIM3Name, SIM4Name, SIM5Name, SIM6Name;
	public String ipAddr;
	public int ConnectionType;
	/**
	 * Gson stores the enum by its constant name; first start uses EGSM900.
	 */
	public NetworkMode Mode;
	/**
	 * The default list is kept in the order it was added, not sorted: the group at 1014 comes
	 * before the one at 512. ChannelsGroupComparator can sort it by StartChannel.
	 */
	public ArrayList<ChannelGroup> ChannelGroups;
	/**
	 * These are Boolean objects, not boolean, because the default loop only matches fields whose
	 * type is Boolean.
	 */
	public Boolean EScanSortEnabled;
	public Boolean NonAssignedPeaksEnabled;
	public Boolean visSSC, visPSC;
	public Boolean visType, visID, visLAC, visMNC, visMCC, visRXLev, visTA;
	public Boolean visDefType, visDefID, visDefLAC, visDefMNC, visDefMCC, visDefRXLev, visDefTA;
	public Boolean visFreq, visBSIC, visC1, visC2, visARFCN;
	public Boolean visDefFreq, visDefBSIC, visDefC1, visDefC2, visDefARFCN;
	/**
	 * visDefRSSI starts true, like every Boolean on first start, when a settings file saved without
	 * it is read.
	 */
	public Boolean visRSSI, visDefRSSI = true;
	public Boolean visRscp, visTXPWR, visEcio, visTotEcio, visWinSize, visSttd;
	public Boolean visDefRscp, visDefTXPWR, visDefEcio, visDefTotEcio, visDefWinSize, visDefSttd, visDefSSC, visDefPSC;
	/**
	 * Set by Load; calling Save before Load fails on this null context.
	 */
	public static Context context;

	/**
	 * A primitive boolean, so the default loop skips it and it starts false.
	 */
	public boolean WCDMAFreqEnabled;

	public int SelectedSim;

	public enum NetworkMode {
		EGSM900,
		DCS1800,
		RU_GSMAUTO,
		GSM850,
		PCS1900,
		GSMAUTO,
		WCDMA900,
		WCDMA2100,
		WCDMAAUTO
	}

	/**
	 * MODE_PRIVATE replaces the old file content, so each save writes the whole Current object
	 * again.
	 */
	public static void Save() throws IOException {
		String outJson = new Gson().toJson(Current);
		FileOutputStream fos = context.openFileOutput("settings", Context.MODE_PRIVATE);
		fos.write(outJson.getBytes());
		fos.close();
	}

	/**
	 * A missing file is the only case that builds defaults; other read errors are printed and
	 * leave Current as Gson set it.
	 */
	public static void Load(Context _context) {
		context = _context;
		try {
			FileInputStream fis = _context.openFileInput("settings");

			InputStreamReader reader = new InputStreamReader(fis);
			// Gson fills fields by name, so renaming a public field loses its saved value on the
			// next load.
			Current = new Gson().fromJson(reader, Settings.class);
			reader.close();
		} catch (FileNotFoundException e) {
			//Не нашли файла! - Делаем настройки по умолчанию
			Current = new Settings();
			Current.ipAddr = "10.10.100.254";
			Current.ConnectionType = 0;
			Current.Mode = NetworkMode.EGSM900;
			Current.SelectedSim = 1;
			Current.SIM1Name = "SIM 1";
			Current.SIM2Name = "SIM 2";
			Current.SIM3Name = "SIM 3";
			Current.SIM4Name = "SIM 4";
			Current.SIM5Name = "SIM 5";
			Current.SIM6Name = "SIM 6";
			Current.BalanceNumber1 = "*100#";
			Current.BalanceNumber2 = "*100#";
			Current.BalanceNumber3 = "*100#";
			Current.BalanceNumber4 = "*100#";
			Current.BalanceNumber5 = "*100#";
			Current.BalanceNumber6 = "*100#";
			Current.ChannelGroups = new ArrayList<ChannelGroup>();
			// Each entry gives color, name, first channel and last channel.
			Current.ChannelGroups.add(new ChannelGroup(Color.RED, "MTS", 1, 23));
			Current.ChannelGroups.add(new ChannelGroup(Color.YELLOW, "Bee", 25, 73));
			Current.ChannelGroups.add(new ChannelGroup(Color.RED, "MTS", 75, 99));
			Current.ChannelGroups.add(new ChannelGroup(Color.GREEN, "Mega", 101, 114));
			Current.ChannelGroups.add(new ChannelGroup(Color.RED, "MTS", 116, 124));
			Current.ChannelGroups.add(new ChannelGroup(Color.GREEN, "Mega", 1014, 1023));
			Current.ChannelGroups.add(new ChannelGroup(Color.YELLOW, "Bee", 512, 610));
			Current.ChannelGroups.add(new ChannelGroup(Color.GREEN, "Mega", 613, 760));
			Current.ChannelGroups.add(new ChannelGroup(Color.RED, "MTS", 763, 885));

			// Все публичные Boolean-поля по умолчанию включены
			for (Field currentField : Current.getClass().getFields()) {
				// getFields also returns public static fields, but none of them is a Boolean, so
				// only instance flags become true.
				if (Boolean.class.isAssignableFrom(currentField.getType())) {
					try {
						currentField.set(Current, true);
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					}
				}
			}
			// This must come after the loop, or the loop would set it back to true.
			Current.EScanSortEnabled = false;
			try {
				// Saving the defaults makes the next Load read the file instead of building them
				// again; if saving fails, the error is only printed and Current still works in
				// memory.
				Save();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			// Only closing the file can fail here, once the settings have been read.
			e.printStackTrace();
		}

	}

	/**
	 * Current and its Mode must not be null, since a switch on a null enum throws. Every constant
	 * has a case, so "no mode" is returned only for a constant added without one.
	 */
	public static String GetModeInString() {
		String str = null;
		switch (Current.Mode) {
			case EGSM900:
				str = "EGSM900";
				break;
			case DCS1800:
				str = "DCS1800";
				break;
			case RU_GSMAUTO:
				// Both combined GSM modes are shown as their two bands joined by a slash.
				str = "EGSM900/DCS1800";
				break;
			case GSM850:
				str = "GSM850";
				break;
			case PCS1900:
				str = "PCS1900";
				break;
			case GSMAUTO:
				str = "GSM850/PCS1900";
				break;
			case WCDMA2100:
				str = "3G-2100";
				break;
			case WCDMA900:
				str = "3G-900";
				break;
			case WCDMAAUTO:
				str = "3G-AUTO";
				break;
			default:
				str = "no mode";
		}
		return str;
	}
}
