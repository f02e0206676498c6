package com.callavo.flyfuring.calnenixUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The health analysis' constants (CalneNixUtil): genders, the kinds of movement with their
 * step-length and calorie factors, and the sport and sleep target levels.
 */
public class CalnenixConstant {

	public enum Gender {
		Man("0"), Woman("1");

		private final String code;

		Gender(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/** The kinds of movement a 30-minute slot is counted as; code is the slot type the lists use. */
	public enum SportType {
		WALK("1", "散步"), WALKING("2", "快走"), HIKING("3", "健走"), RUNNING("4", "跑步"), Sit("5", "久坐");

		private final String code;
		private final String value;

		SportType(String code, String value) {
			this.code = code;
			this.value = value;
		}

		public String getCode() {
			return code;
		}

		public String getValue() {
			return value;
		}
	}

	/** The kind of movement of a slot type code; null for a code that is none. */
	public static SportType getValueByCode(String code) {
		for (SportType t : SportType.values()) {
			if (t.getCode().equals(code)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Per kind of movement: step length per cm of height for a man and for a woman (m / 100), and
	 * kcal per kg of weight and km (getUnit, getCalories).
	 */
	public static final Map<SportType, double[]> HealthParameter = new HashMap<SportType, double[]>();

	/**
	 * Sport target levels, by code: code, name, lowest and highest daily steps of the level,
	 * recommended steps, lowest and highest BMI the level is recommended for (blank: open).
	 * The first level that matches wins.
	 */
	public static final Map<String, String[]> SportAimTypeParameter = new LinkedHashMap<String, String[]>();

	/**
	 * Sleep target levels, by code: code, name, lowest and highest minutes of sleep of the level,
	 * recommended hours, and "1" on the default level.
	 */
	public static final Map<String, String[]> SleepAimTypeParameter = new LinkedHashMap<String, String[]>();

	static {
		HealthParameter.put(SportType.Sit, new double[]{0.415, 0.413, 1.036});
		HealthParameter.put(SportType.WALK, new double[]{0.415, 0.413, 1.036});
		HealthParameter.put(SportType.WALKING, new double[]{0.45, 0.44, 1.036});
		HealthParameter.put(SportType.HIKING, new double[]{0.5, 0.49, 1.036});
		HealthParameter.put(SportType.RUNNING, new double[]{0.65, 0.64, 1.036});

		SportAimTypeParameter.put("1", new String[]{"1", "轻松级", "0", "6999", "6000", "18.5", "23.9"});
		SportAimTypeParameter.put("2", new String[]{"2", "健康级", "7000", "14999", "10000", "", "27"});
		SportAimTypeParameter.put("3", new String[]{"3", "减肥级", "15000", "", "17000", "27", ""});

		SleepAimTypeParameter.put("1", new String[]{"1", "轻松级", "0", "419", "6", ""});
		SleepAimTypeParameter.put("2", new String[]{"2", "健康级", "420", "499", "8", "1"});
		SleepAimTypeParameter.put("3", new String[]{"3", "充沛级", "500", "", "9", ""});
	}
}
