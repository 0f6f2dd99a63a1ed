/*
 * Holds joystick profiles read from a JSON config and answers lookups by joystick name and
 * connection type. loadFromFile and loadFromStream read the whole input into a string under lock,
 * and parseJson picks one platform section of the JoyStickConfig array. parseJson builds a Profile
 * from each entry via parseProfile and replaces any stored profile with the same className, so
 * later loads merge into earlier ones. The lookup methods read the shared profiles list under the
 * same lock. Profile.toInputMappings turns a profile's axis data into AxisSource objects for input
 * processing.
 */
package com.cyveto.mojing.device;

import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//手柄配置：从 JSON 读取各手柄的按键映射、轴映射和输入用法
public class JoystickConfig {

	/**
	 * Created lazily by getInstance on first use and then shared by every caller.
	 */
	private static JoystickConfig instance = null;
	public boolean enableJoystick = true;
	public boolean enableGamepad = true;
	/**
	 * Overwritten only when the TYPE_NORMAL section is parsed; loading the TYPE_UNREAL section
	 * leaves it unchanged.
	 */
	public boolean enableAllHidDevice = true;
	/**
	 * Platform selectors for parseJson: TYPE_NORMAL reads element 0 of the JoyStickConfig array
	 * and TYPE_UNREAL reads element 1.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_UNREAL = 2;
	
	/**
	 * After each parseJson call it holds at most one profile per className, because a new entry
	 * replaces the old one.
	 */
	private ArrayList<Profile> profiles = new ArrayList<Profile>();
	
	/**
	 * Guards profiles in the load methods and the lookup methods.
	 */
	Object lock = new Object();
	
	static public JoystickConfig getInstance(){
		if(instance == null)
			instance = new JoystickConfig();
		return instance;
	}
	
	/**
	 * Returns false on any read error without parsing; otherwise it returns the result of
	 * parseJson.
	 */
	public boolean loadFromFile(String filePath, int platform){
		synchronized(lock){
			boolean result = false;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
			byte[] buffer = new byte[1024];  
			int len;
			String inputString = "";
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(filePath);
				// Copies the input in 1024-byte chunks until read returns -1, and the output
				// stream grows as needed.
				while((len = inputStream.read(buffer, 0, buffer.length)) != -1){
					outputStream.write(buffer, 0, len);    //将数据写入到缓存区
				}
				// The bytes are decoded with the platform's default charset.
				inputString = new String(outputStream.toByteArray());
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			result = parseJson(inputString, platform);
			return result;
		}
	}
	
	/**
	 * Same flow as loadFromFile, except the caller supplies the stream; it is closed here after a
	 * full read.
	 */
	public boolean loadFromStream(InputStream inputStream, int platform){
		synchronized(lock){
			boolean result = false;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
			byte[] buffer = new byte[1024];  
			int len;
			String inputString = "";
			try {
				while((len = inputStream.read(buffer, 0, buffer.length)) != -1){
					outputStream.write(buffer, 0, len);    //将数据写入到缓存区
				}
				inputString = new String(outputStream.toByteArray());
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			result = parseJson(inputString, platform);
			return result;
		}
	}

	public void setPlatform(int platform){
	}
	
	/**
	 * Any JSONException returns false, but profiles added before the failing entry stay in the
	 * list. For example, if entry 3 of 5 is malformed at the array level, entries 1 and 2 are
	 * kept.
	 */
	public boolean parseJson(String jsonString, int platform){		
		try {
			JSONObject inputJson = new JSONObject(jsonString);
			JSONArray profileRoot = inputJson.getJSONArray("JoyStickConfig");
			JSONArray profileListAllConnector = null;
			// A platform other than TYPE_NORMAL or TYPE_UNREAL returns false before the profile
			// list is touched.
			if(TYPE_NORMAL == platform) {
				JSONObject normalJObj = profileRoot.getJSONObject(0);
				profileListAllConnector = normalJObj.getJSONArray("JoyStickTypeListforNormal");
				// getJSONObject throws when Usage is absent, which ends the whole parse with
				// false.
				JSONObject usage = normalJObj.getJSONObject("Usage");
				if(usage != null) {
					enableAllHidDevice = usage.getBoolean("EnableAllHidDevice");
				}
			} else if(TYPE_UNREAL == platform) {
				JSONObject unrealJObj = profileRoot.getJSONObject(1);
				profileListAllConnector = unrealJObj.getJSONArray("JoyStickTypeListForUnreal");
			} else {
				return false;
			}			
			for(int i = 0; i < profileListAllConnector.length(); ++i){
				JSONObject profileJson = profileListAllConnector.getJSONObject(i);
				Profile profile = new Profile();
				// The profile is added below whatever parseProfile returns, so a partly parsed
				// profile can still be stored.
				parseProfile(profileJson, profile);
				//check profile is exist or not
				for(Profile p: profiles){
					if(p.className.compareTo(profile.className) == 0){
						profiles.remove(p);
						break;
					}
				}
				profiles.add(profile);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * ClassName, Connection, KeyMap, JoyStickList and InputUsage are required: a missing one
	 * returns false and leaves the profile filled only up to that point.
	 */
	private boolean parseProfile(JSONObject profileJsonObj, Profile profile) throws JSONException{
		if(profileJsonObj == null)
			return false; 
		try {
			profile.className = profileJsonObj.getString("ClassName");
			profile.connection = profileJsonObj.getString("Connection");
			JSONArray keyMapsJS = profileJsonObj.getJSONArray("KeyMap");
			for(int j = 0; j < keyMapsJS.length(); ++j){
				JSONObject keyMapJS = keyMapsJS.getJSONObject(j);
				KeyMapping keyMapping = new KeyMapping();
				keyMapping.keyName = keyMapJS.getString("KeyName");
				keyMapping.desCode = keyMapJS.getInt("DesCode");
				keyMapping.srcCode = keyMapJS.getInt("SrcCode");
				profile.keyMappings.add(keyMapping);
			}
			// The inner catch makes the AxisMap block optional: if it is missing or malformed, the
			// axis data parsed so far is kept and parsing goes on to JoyStickList.
			try {
				JSONObject AxisMapJS = profileJsonObj.getJSONObject(("AxisMap"));
				profile.translationType = AxisMapJS.getInt("TranslationType");
				// A TranslationType of 0 skips both AxisSetList and AxisList, which leaves
				// axisSets and axisList empty.
				if(profile.translationType != 0) {
					JSONArray AxisSetsJS = AxisMapJS.getJSONArray("AxisSetList");
					for(int axisset_index = 0 ; axisset_index < AxisSetsJS.length(); ++axisset_index) {
						JSONObject axisSetJS = AxisSetsJS.getJSONObject(axisset_index);
						AxisButtonSet axisButtonSet = new AxisButtonSet();
						axisButtonSet.joystickToGamepad = axisSetJS.getInt("JoystickToGamepad");
						axisButtonSet.desCode = axisSetJS.getInt("DesCode");
						axisButtonSet.axisX = axisSetJS.getInt("AxisX");
						axisButtonSet.axisY = axisSetJS.getInt("AxisY");
						axisButtonSet.axisValueRangeMax = axisSetJS.getInt("AxisValueRangeMax");
						axisButtonSet.axisValueRangeMin = axisSetJS.getInt("AxisValueRangeMin");
						// A positive JoystickToGamepad marks a set that is read as a dpad: 1 reads
						// four directions, and 2 also reads the four diagonals. Other sets keep
						// their diagonals at 0.
						if(axisButtonSet.joystickToGamepad > 0) {
							axisButtonSet.dpadUp = axisSetJS.getInt("DPAD_UP") ;
							axisButtonSet.dpadDown = axisSetJS.getInt("DPAD_DOWN");
							axisButtonSet.dpadLeft = axisSetJS.getInt("DPAD_LEFT");
							axisButtonSet.dpadRight = axisSetJS.getInt("DPAD_RIGHT");
							if(2 == axisButtonSet.joystickToGamepad) {
								axisButtonSet.dpadRightUp = axisSetJS.getInt("DPAD_RIGHT_UP");
								axisButtonSet.dpadRightDown = axisSetJS.getInt("DPAD_RIGHT_DOWN");
								axisButtonSet.dpadLeftUp = axisSetJS.getInt("DPAD_LEFT_UP");
								axisButtonSet.dpadLeftDown = axisSetJS.getInt("DPAD_LEFT_DOWN");
							}
							// Dpad sets have no Z axis, and -1 marks that.
							axisButtonSet.axisZ = -1;
							axisButtonSet.useDpadCenter = axisSetJS.getInt("USEDPAD_CENTER");
							// dpadCenter is read only when USEDPAD_CENTER is 1; otherwise it stays
							// 0.
							if(1 == axisButtonSet.useDpadCenter)
								axisButtonSet.dpadCenter = axisSetJS.getInt("DPAD_CENTER");
							profile.axisSets.add(axisButtonSet);
						} else {
							// Non-dpad sets may omit AxisZ, which then becomes -1 through
							// getIntOrDefault.
							axisButtonSet.axisZ = getIntOrDefault(axisSetJS, "AxisZ");
							profile.axisSets.add(axisButtonSet);
						}
					}
					JSONArray AxisSJS = AxisMapJS.getJSONArray("AxisList");
					for(int axis_index = 0 ; axis_index < AxisSJS.length(); ++axis_index){
						JSONObject axisJS = AxisSJS.getJSONObject(axis_index);
						AxisConfig axis = new AxisConfig();
						axis.axisName = axisJS.getString("AxisName");
						axis.axisDesCode = axisJS.getInt("AxisDesCode");
						// AxisSrcCode is stored in mode, and toInputMappings uses mode as the
						// source axis code.
						axis.mode = axisJS.getInt("AxisSrcCode");
						axis.axisValueRangeMax = axisJS.getInt("AxisValueRangeMax");
						axis.axisValueRangeMin = axisJS.getInt("AxisValueRangeMin");
						profile.axisList.add(axis);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray joyStickListJS = profileJsonObj.getJSONArray("JoyStickList");
			for (int j = 0; j < joyStickListJS.length(); ++j) 
				profile.joyStickNames.add(joyStickListJS.getString(j));
			
			// getJSONObject throws when InputUsage is absent. Each key inside it is optional, and
			// a missing key keeps the InputUsage default.
			JSONObject inputusage = profileJsonObj.getJSONObject("InputUsage");
			if(inputusage != null) {
				if(inputusage.has("LongPressMS"))
					profile.inputUsage.setLongPressMs(inputusage.getInt("LongPressMS"));
				if(inputusage.has("UsageType"))
					profile.inputUsage.setUsageType(inputusage.getInt("UsageType"));	
				if(inputusage.has("IsSendPadCenterKeyEvent"))
					profile.inputUsage.setSendPadCenterKeyEvent(inputusage.getBoolean("IsSendPadCenterKeyEvent"));
				// If only one of the two repeat keys is present, the other keeps its current
				// value. For example, RepeatInterval 2 alone keeps repeat disabled and stores an
				// interval of 3 after setRepeat clamps it.
				if(inputusage.has("RepeatSentKeyEvent") || inputusage.has("RepeatInterval")) {
					boolean bRepeat = profile.inputUsage.isRepeatSentKeyEvent();
					if(inputusage.has("RepeatSentKeyEvent"))
						bRepeat = inputusage.getBoolean("RepeatSentKeyEvent");
					int tempInterval = profile.inputUsage.getRepeatInterval();
					if(inputusage.has("RepeatInterval"))
						tempInterval = inputusage.getInt("RepeatInterval");
					profile.inputUsage.setRepeat(bRepeat, tempInterval);
				}
			} 			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns -1 when the key is absent or not an integer, instead of failing the whole profile.
	 */
	private int getIntOrDefault(JSONObject jObj, String name) {
		int val = -1;
		try {
			val = jObj.getInt(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Uses the first profile whose joyStickNames contains the name and maps each srcCode to its
	 * desCode. A repeated srcCode keeps the later desCode, because put overwrites. The map is
	 * empty when no profile matches.
	 */
	public SparseIntArray getKeyMap(String joyStickName){
		synchronized(lock){
			SparseIntArray keyMap = new SparseIntArray();
			boolean found = false;
			for(int i = 0; i < profiles.size(); ++i){
				Profile profile = profiles.get(i);
				if(profile == null)
					continue;
				for(int j = 0; j < profile.joyStickNames.size(); ++j){
					if(joyStickName.compareTo(profile.joyStickNames.get(j)) == 0){
						found = true;
						break;
					}
				}
				if(!found){
					continue;
				}

				for(int j = 0; j < profile.keyMappings.size(); ++j){
					KeyMapping keyMapping = profile.keyMappings.get(j);
					keyMap.put(keyMapping.srcCode,keyMapping.desCode);
				}
				break;
			}
			return keyMap;
		}
		
	}
	
	public SparseIntArray getAxisKeyMap(String joyStickName){
		synchronized(lock){
			SparseIntArray keyMap = new SparseIntArray();
			boolean found = false;
			for(int i = 0; i < profiles.size(); ++i){
				Profile profile = profiles.get(i);
				if(profile == null)
					continue;
				for(int j = 0; j < profile.joyStickNames.size(); ++j){
					if(joyStickName.equals(profile.joyStickNames.get(j))){
						found = true;
						break;
					}
				}
				if(!found){
					continue;
				}

				for(int j = 0; j < profile.axisList.size(); ++j){
				}
				break;
			}
			return keyMap;
		}
		
	}
	
	/**
	 * Returns the first profile whose connection and one of its joystick names both match exactly,
	 * or null when none does.
	 */
	public Profile findProfile(String joyStickName, String connection){
		synchronized(lock){
			for(Profile profile : profiles){
				if(connection.compareTo(profile.connection) != 0)
					continue;
				for(String name : profile.joyStickNames){
					if(name.compareTo(joyStickName) != 0)
						continue;
					return profile;
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns a new list, so callers can iterate it outside the lock; the Profile objects in it
	 * are shared, not copied.
	 */
	public List<Profile> getProfilesByConnection(String connection){
		synchronized(lock){
			List<Profile> result = new ArrayList<Profile>();
			for(Profile profile : profiles){
				if(profile.connection.equals(connection))
					result.add(profile);
			}
			return result;
		}
	}
	
	/**
	 * One controller model's mapping. Every field starts with a default, so a partly parsed
	 * profile is still usable.
	 */
	public class Profile{
		public final static  int TYPE_A = 0;
		public final static  int TYPE_B = 1;
		public String className = new String();
		public String connection = new String();
		public int translationType = 0;
		public ArrayList<KeyMapping> keyMappings = new ArrayList<KeyMapping>();
		public ArrayList<AxisButtonSet> axisSets = new ArrayList<AxisButtonSet>();
		public ArrayList<AxisConfig> axisList = new ArrayList<AxisConfig>();
		public ArrayList<String> joyStickNames = new ArrayList<String>();
		public InputUsage inputUsage = new InputUsage(); //默认Usage的设置
		/**
		 * parseProfile never sets this, so each profile holds the 3000 ms default.
		 */
		public TimeoutConfig timeoutConfig = new TimeoutConfig();
		
		/**
		 * Builds the entries in a fixed order: one per axis set (a DpadSource when
		 * joystickToGamepad > 0, otherwise a MultiAxisSource), then one SingleAxisSource per
		 * axisList entry, then one SparseAxisSource at the end. For example, one dpad set and two
		 * axes give four entries.
		 */
		public ArrayList<AxisSource> toInputMappings(){
			ArrayList<AxisSource> inputMappings = new ArrayList<AxisSource>();
			for(AxisButtonSet axisButtonSet: axisSets) {
				if(axisButtonSet.joystickToGamepad > 0) {
					DpadSource dpadSource = new DpadSource();
					// The profile's long-press time becomes the dpad's repeat delay, and the
					// repeat flag and interval come from inputUsage as well.
					dpadSource.repeatDelay = inputUsage.getLongPressMs();
					dpadSource.repeatEnabled = inputUsage.isRepeatSentKeyEvent(); 
					dpadSource.repeatInterval = inputUsage.getRepeatInterval();
					// directionCount carries joystickToGamepad (1 or 2), and repeatMode carries
					// the USEDPAD_CENTER value.
					dpadSource.directionCount = axisButtonSet.joystickToGamepad;
					dpadSource.repeatMode    = axisButtonSet.useDpadCenter;
					dpadSource.centerCode    = axisButtonSet.dpadCenter;
					// The source axis codes go into upCode and downCode, and the dpad key codes go
					// into the pos/neg fields below.
					dpadSource.upCode        = axisButtonSet.axisX;//源 axis x
					dpadSource.downCode      = axisButtonSet.axisY;//源 axis y
					dpadSource.posYCode      = axisButtonSet.dpadUp;
					dpadSource.negYCode      = axisButtonSet.dpadDown;
					dpadSource.negXCode      = axisButtonSet.dpadLeft;
					dpadSource.posXCode      = axisButtonSet.dpadRight;
					dpadSource.negXPosYCode  = axisButtonSet.dpadLeftUp;
					dpadSource.posXPosYCode  = axisButtonSet.dpadRightUp;
					dpadSource.negXNegYCode  = axisButtonSet.dpadLeftDown;
					dpadSource.posXNegYCode  = axisButtonSet.dpadRightDown;
					dpadSource.code = axisButtonSet.desCode;
					dpadSource.outMax   = axisButtonSet.axisValueRangeMax;
					dpadSource.outMin   = axisButtonSet.axisValueRangeMin;
					inputMappings.add(dpadSource);
				} else {
					MultiAxisSource multiAxisSource = new MultiAxisSource();
					multiAxisSource.code = axisButtonSet.desCode;
					multiAxisSource.xCode = axisButtonSet.axisX;//源 axis x
					multiAxisSource.yCode = axisButtonSet.axisY;//源 axis y
					// zCode is -1 when the config gave no AxisZ.
					multiAxisSource.zCode = axisButtonSet.axisZ;
					multiAxisSource.outMax = axisButtonSet.axisValueRangeMax;
					multiAxisSource.outMin = axisButtonSet.axisValueRangeMin;
					inputMappings.add(multiAxisSource);
				}
			}
			for(AxisConfig singleAxis: axisList) {
				SingleAxisSource signalAxisSourc = new SingleAxisSource();
				signalAxisSourc.axisCode = singleAxis.mode;
				signalAxisSourc.code = singleAxis.axisDesCode;
				signalAxisSourc.outMax = singleAxis.axisValueRangeMax;
				signalAxisSourc.outMin = singleAxis.axisValueRangeMin;
				inputMappings.add(signalAxisSourc);
			}
			SparseAxisSource sparseAxisSource = new SparseAxisSource();
			inputMappings.add(sparseAxisSource);
			return inputMappings;
		}
	}
	
	/**
	 * Holds one entry of AxisSetList. Any field that parseProfile does not read for a set stays 0,
	 * except axisZ, which it sets to -1 for dpad sets.
	 */
	public class AxisButtonSet{
		public int joystickToGamepad, desCode, axisX, axisY, axisZ;
		public int axisValueRangeMax, axisValueRangeMin;
		public int dpadUp, dpadDown, dpadLeft, dpadRight;
		public int dpadLeftUp, dpadRightUp, dpadLeftDown, dpadRightDown;
		public int useDpadCenter, dpadCenter;
	}
	
	public class AxisConfig{
		public String axisName;
		public int axisDesCode, mode;
		public int axisValueRangeMax, axisValueRangeMin;
	}
	
	/** Idle time after which a socket device's state is checked. */
	public class TimeoutConfig{
		private int timeout = 3000;
		public int getTimeout() {
			return timeout;
		}
	}
	
	public class KeyMapping{
		public String keyName;
		public int desCode = 0;
		public int srcCode = 0;
	}
	
	/**
	 * Per-profile input behaviour. The setters clamp values, so config numbers below the minimums
	 * are raised rather than rejected.
	 */
	public class InputUsage {
		public final static  int USAGE_A = 0;
		public final static  int USAGE_B = 1;
		public final static  int USAGE_C = 2;
		
		private static final int LongPressMsDef = 3000;
		private int longPressMs = LongPressMsDef;
		
		private boolean repeatSentKeyEvent = false;
		private static final int RepeatIntervalDef = 15;
		private int repeatInterval = RepeatIntervalDef;
		
		private boolean sendPadCenterKeyEvent = false;
		public final int usageTypeMax = 3;
		public int usageType = 1;//default is B
		
		public int getLongPressMs() {
			return longPressMs;
		}
		public void setLongPressMs(int longPressMs) {
			// Minimum of 50 ms; for example, a configured 20 is stored as 50.
			if(longPressMs > 50) {
				this.longPressMs = longPressMs;
			} else {
				this.longPressMs = 50;
			}
		}
		public boolean isRepeatSentKeyEvent() {
			return repeatSentKeyEvent;
		}
		public int getRepeatInterval() {
			return repeatInterval;
		}
		public void setRepeat(boolean repeatSentKeyEvent, int repeatInterval) {
			this.repeatSentKeyEvent = repeatSentKeyEvent;
			// Minimum interval of 3; for example, 0 is stored as 3.
			if(repeatInterval > 3) {
				this.repeatInterval = repeatInterval;
			} else {
				this.repeatInterval = 3;
			}
		}
		public boolean isSendPadCenterKeyEvent() {
			return sendPadCenterKeyEvent;
		}
		public void setSendPadCenterKeyEvent(boolean sendPadCenterKeyEvent) {
			this.sendPadCenterKeyEvent = sendPadCenterKeyEvent;
		}		
		/**
		 * True only for USAGE_C (2).
		 */
		public boolean isUsageTypeUnreal() {
			return usageType == USAGE_C;
		}
		/**
		 * Accepts 0 to 2. A value out of range leaves usageType unchanged and returns false, and
		 * parseProfile does not check the result.
		 */
		public boolean setUsageType(int usageType) {
			if(usageType < 0 || usageType >= usageTypeMax)
				return false;
			this.usageType = usageType;
			return true;
		}
		
	}
}
