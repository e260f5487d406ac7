/*
 * Gathers device details on Android and reports them as small holder objects or as one text
 * summary. getSystemInfo reads telephony identifiers, the Android ID and Build constants into a
 * SysInfo together with a newline-separated Brief string. getScreenInfo, getMacAddress, getCpuInfo
 * and getTotalMemory each query one more source. getBriefSystemInfo calls all five in turn and
 * joins their results into one multi-line string. The holders keep no state between calls, so each
 * call reads the system afresh.
 */
package dcn.libs.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo
{
	/**
	 * Every field starts as an empty string, and setters store whatever they are given, null
	 * included; getSystemInfo sets all nineteen fields.
	 */
	public static class SysInfo
	{
		private String IMEI = "";
		private String IMSI = "";
		private String PhoneNo = "";
		private String AndroidID = "";
		private String MODEL = "";
		private String SDK = "";
		private String RELEASE = "";
		private String BOARD = "";
		private String BOOTLOADER = "";
		private String BRAND = "";
		private String CPU_ABI = "";
		private String CPU_ABI2 = "";
		private String DEVICE = "";
		private String DISPLAY = "";
		private String HARDWARE = "";
		private String HOST = "";
		private String MANUFACTURER = "";
		private String PRODUCT = "";
		/**
		 * Holds the other values joined as "NAME:value" lines, built once in getSystemInfo;
		 * setting another field later does not update this text.
		 */
		private String Brief = "";
		
		public String getIMEI()
		{
			return IMEI;
		}
		public void setIMEI(String iMEI)
		{
			IMEI = iMEI;
		}
		public String getIMSI()
		{
			return IMSI;
		}
		public void setIMSI(String iMSI)
		{
			IMSI = iMSI;
		}
		public String getPhoneNo()
		{
			return PhoneNo;
		}
		public void setPhoneNo(String phoneNo)
		{
			PhoneNo = phoneNo;
		}
		public String getAndroidID()
		{
			return AndroidID;
		}
		public void setAndroidID(String androidID)
		{
			AndroidID = androidID;
		}
		public String getMODEL()
		{
			return MODEL;
		}
		public void setMODEL(String mODEL)
		{
			MODEL = mODEL;
		}
		public String getSDK()
		{
			return SDK;
		}
		public void setSDK(String sDK)
		{
			SDK = sDK;
		}
		public String getRELEASE()
		{
			return RELEASE;
		}
		public void setRELEASE(String rELEASE)
		{
			RELEASE = rELEASE;
		}
		public String getBOARD()
		{
			return BOARD;
		}
		public void setBOARD(String bOARD)
		{
			BOARD = bOARD;
		}
		public String getBOOTLOADER()
		{
			return BOOTLOADER;
		}
		public void setBOOTLOADER(String bOOTLOADER)
		{
			BOOTLOADER = bOOTLOADER;
		}
		public String getBRAND()
		{
			return BRAND;
		}
		public void setBRAND(String bRAND)
		{
			BRAND = bRAND;
		}
		public String getCPU_ABI()
		{
			return CPU_ABI;
		}
		public void setCPU_ABI(String cPU_ABI)
		{
			CPU_ABI = cPU_ABI;
		}
		public String getCPU_ABI2()
		{
			return CPU_ABI2;
		}
		public void setCPU_ABI2(String cPU_ABI2)
		{
			CPU_ABI2 = cPU_ABI2;
		}
		public String getDEVICE()
		{
			return DEVICE;
		}
		public void setDEVICE(String dEVICE)
		{
			DEVICE = dEVICE;
		}
		public String getDISPLAY()
		{
			return DISPLAY;
		}
		public void setDISPLAY(String dISPLAY)
		{
			DISPLAY = dISPLAY;
		}
		public String getHARDWARE()
		{
			return HARDWARE;
		}
		public void setHARDWARE(String hARDWARE)
		{
			HARDWARE = hARDWARE;
		}
		public String getHOST()
		{
			return HOST;
		}
		public void setHOST(String hOST)
		{
			HOST = hOST;
		}
		public String getMANUFACTURER()
		{
			return MANUFACTURER;
		}
		public void setMANUFACTURER(String mANUFACTURER)
		{
			MANUFACTURER = mANUFACTURER;
		}
		public String getPRODUCT()
		{
			return PRODUCT;
		}
		public void setPRODUCT(String pRODUCT)
		{
			PRODUCT = pRODUCT;
		}
		public String getBrief()
		{
			return Brief;
		}
		public void setBrief(String brief)
		{
			Brief = brief;
		}
	}
	
	/**
	 * Pair of display sizes filled by getScreenInfo; both stay 0 until set.
	 */
	public static class ScreenWidthHeight
	{
		private int Width;
		private int Height;
		
		public int getWidth()
		{
			return Width;
		}
		public void setWidth(int width)
		{
			Width = width;
		}
		public int getHeight()
		{
			return Height;
		}
		public void setHeight(int height)
		{
			Height = height;
		}
	}

	/**
	 * Text parsed from /proc/cpuinfo by getCpuInfo; the fields are null until set, but getCpuInfo
	 * always sets both.
	 */
	public static class CPUInfo
	{
		private String cpu;
		private String frequency;
		
		public String getCpu()
		{
			return cpu;
		}
		public void setCpu(String cpu)
		{
			this.cpu = cpu;
		}
		public String getFrequency()
		{
			return frequency;
		}
		public void setFrequency(String frequency)
		{
			this.frequency = frequency;
		}
	}
	
	/**
	 * Holds sizes already formatted as display text by Formatter.formatFileSize, not raw byte
	 * counts.
	 */
	public static class MemoryInfo
	{
		private String totalMemory;
		private String availableMemory;
		
		public String getTotalMemory()
		{
			return totalMemory;
		}
		public void setTotalMemory(String totalMemory)
		{
			this.totalMemory = totalMemory;
		}
		public String getAvailableMemory()
		{
			return availableMemory;
		}
		public void setAvailableMemory(String availableMemory)
		{
			this.availableMemory = availableMemory;
		}
	}
	
	/**
	 * Reads each value once into a local, builds Brief from those same locals, then copies them
	 * into the holder, so Brief and the fields agree. The telephony reads need the phone-state
	 * permission; without it the platform throws a SecurityException, which is not caught here.
	 */
	public static SysInfo getSystemInfo(Context context)
	{
		SysInfo sysInfo = new SysInfo();
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = telephonyManager.getDeviceId();
		String IMSI = telephonyManager.getSubscriberId();
		String PhoneNo = telephonyManager.getLine1Number();
		
		String AndroidID = android.provider.Settings.Secure.getString(context.getContentResolver(), 
				android.provider.Settings.Secure.ANDROID_ID);
		String MODEL = Build.MODEL;
		// SDK_INT is an int, so it is turned into text to match the other string fields, e.g. 19
		// becomes "19".
		String SDK = String.valueOf(Build.VERSION.SDK_INT);
		String RELEASE = Build.VERSION.RELEASE;
		String BOARD = Build.BOARD;
		String BOOTLOADER = Build.BOOTLOADER;
		String BRAND = Build.BRAND;
		String CPU_ABI = Build.CPU_ABI;
		String CPU_ABI2 = Build.CPU_ABI2;
		String DEVICE = Build.DEVICE;
		String DISPLAY = Build.DISPLAY;
		String HARDWARE = Build.HARDWARE;
		String HOST = Build.HOST;
		String MANUFACTURER = Build.MANUFACTURER;
		String PRODUCT = Build.PRODUCT;
		
		// Java prints null operands as "null" here, so a missing phone number gives the line
		// "PhoneNo:null".
		String Brief = "IMEI:" + IMEI + "\nIMSI:" + IMSI + "\nPhoneNo:" + PhoneNo + 
				"\nAndroidID:" + AndroidID + "\nMODEL:" + MODEL + "\nSDK:" + SDK + "\nRELEASE:" + RELEASE + 
				"\nBOARD:" + BOARD + "\nBOOTLOADER:" + BOOTLOADER + "\nBRAND:" + BRAND + 
				"\nCPU_ABI:" + CPU_ABI + "\nCPU_ABI2:" + CPU_ABI2 + 
				"\nDEVICE:" + DEVICE + "\nDISPLAY:" + DISPLAY + 
				"\nHARDWARE:" + HARDWARE + "\nHOST:" + HOST + 
				"\nMANUFACTURER:" + MANUFACTURER + "\nPRODUCT:" + PRODUCT;
		
		sysInfo.setAndroidID(AndroidID);
		sysInfo.setBOARD(BOARD);
		sysInfo.setBOOTLOADER(BOOTLOADER);
		sysInfo.setBRAND(BRAND);
		sysInfo.setCPU_ABI(CPU_ABI);
		sysInfo.setCPU_ABI2(CPU_ABI2);
		sysInfo.setDEVICE(DEVICE);
		sysInfo.setDISPLAY(DISPLAY);
		sysInfo.setHARDWARE(HARDWARE);
		sysInfo.setHOST(HOST);
		sysInfo.setIMEI(IMEI);
		sysInfo.setIMSI(IMSI);
		sysInfo.setMANUFACTURER(MANUFACTURER);
		sysInfo.setMODEL(MODEL);
		sysInfo.setPhoneNo(PhoneNo);
		sysInfo.setPRODUCT(PRODUCT);
		sysInfo.setRELEASE(RELEASE);
		sysInfo.setSDK(SDK);
		sysInfo.setBrief(Brief);
		
		return sysInfo;
	}
	
	/**
	 * Queries the default display of the window service once per dimension and stores both sizes
	 * in a new ScreenWidthHeight.
	 */
	public static ScreenWidthHeight getScreenInfo(Context context)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		ScreenWidthHeight screenWidthHeight = new ScreenWidthHeight();
		screenWidthHeight.setWidth(width);
		screenWidthHeight.setHeight(height);
		
		return screenWidthHeight;
	}
	
	/**
	 * Returns the MAC text from the current Wi-Fi connection info as the platform reports it,
	 * without reformatting.
	 */
	public static String getMacAddress(Context context)
	{
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		
		return macAddress;
	}
	
	/**
	 * Reads only the first two lines of /proc/cpuinfo, splitting each on runs of whitespace. For a
	 * first line "Processor : ARMv7 rev 2", tokens 0 and 1 are the label and the colon, so the
	 * name becomes "ARMv7 rev 2 ". On the second line, token 2 becomes the frequency. An
	 * IOException keeps whatever was built before it.
	 */
	public static CPUInfo getCpuInfo()
	{
		// Index 0 collects the processor name and index 1 the frequency; both start empty, so the
		// concatenations below never produce "null".
		String[] cpuInfo = {"", ""};
		String[] arrayOfString;
		try
		{
			FileReader localFileReader = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(localFileReader, 8192);
			// first line: processor name after the "Processor :" label
			String str = br.readLine();
			arrayOfString = str.split("\\s+");
			// Starts at 2 to skip the label and the colon; each token gets a trailing space, so a
			// non-empty name ends with one.
			for (int i = 2; i < arrayOfString.length; i++)
			{
				cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
			}
			// second line: third token is taken as the frequency
			str = br.readLine();
			arrayOfString = str.split("\\s+");
			cpuInfo[1] += arrayOfString[2];
			br.close();
		}
		catch (IOException e)
		{
		}
		
		CPUInfo cpuInfo_ = new CPUInfo();
		cpuInfo_.setCpu(cpuInfo[0]);
		cpuInfo_.setFrequency(cpuInfo[1]);
		
		return cpuInfo_;
	}
	
	/**
	 * Available memory comes from ActivityManager.getMemoryInfo and total memory from the first
	 * line of /proc/meminfo; both are then formatted by Formatter.formatFileSize. If reading the
	 * file fails, the total stays 0 and is formatted from 0.
	 */
	public static MemoryInfo getTotalMemory(Context context)
	{
		String[] memory = {"", ""};
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		long availableMemory = memoryInfo.availMem;
		// Holds bytes: a first line "MemTotal: 4096000 kB" splits so that index 1 is 4096000, and
		// multiplying by 1024L gives 4194304000. The long literal keeps this product from
		// overflowing int.
		long totalMemory = 0;
		try
		{
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// MemTotal is given in kB
			totalMemory = Integer.valueOf(bufferedReader.readLine().split("\\s+")[1]).intValue() * 1024L;
			bufferedReader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Turns the byte counts into human-readable size text using the context's resources.
		memory[0] = Formatter.formatFileSize(context, totalMemory);
		memory[1] = Formatter.formatFileSize(context, availableMemory);
		
		MemoryInfo memoryInfo_ = new MemoryInfo();
		memoryInfo_.setTotalMemory(memory[0]);
		memoryInfo_.setAvailableMemory(memory[1]);
		
		return memoryInfo_;
	}
	
	/**
	 * Appends, in order, the Brief block, a screen line, a MAC line, a CPU line and a memory line;
	 * every line except the last ends in a newline. Exceptions from the calls it makes are not
	 * caught here.
	 */
	public static String getBriefSystemInfo(Context context)
	{
		SysInfo sysInfo = SystemInfo.getSystemInfo(context);
		
		String sysInfoStr = sysInfo.getBrief() + "\n";
		
		ScreenWidthHeight screenWidthHeight = SystemInfo.getScreenInfo(context);
		
		sysInfoStr += "ScreenWidth:" + String.valueOf(screenWidthHeight.getWidth()) + " ScreenHeight:" + 
				String.valueOf(screenWidthHeight.getHeight()) + "\n";
		
		sysInfoStr += "MacAddr:" + SystemInfo.getMacAddress(context) + "\n";
		
		CPUInfo cpuInfo = SystemInfo.getCpuInfo();
		// A non-empty CPU name already ends with a space from getCpuInfo, so two spaces come
		// before "Freq:".
		sysInfoStr += "CpuInfo:" + cpuInfo.getCpu() + " Freq:" + cpuInfo.getFrequency() + "\n";
		
		MemoryInfo memoryInfo = SystemInfo.getTotalMemory(context);
		sysInfoStr += "MemoryInfo:" + memoryInfo.getTotalMemory() + " Available:" + memoryInfo.getAvailableMemory();
		
		return sysInfoStr;
	}
}
