/*
 * Turns step counts, minutes, height and weight into health figures and display texts.
 * getSportType sorts activity by steps per minute, and the other calculations read per-sport
 * coefficients from HealthParameter to work out stride length, distance and calories.
 * calculateHealth chains these steps for one call. The alias methods map steps, sleep minutes and
 * sitting minutes onto fixed bands with names and advice texts. The aim lookups scan
 * SportAimTypeParameter and SleepAimTypeParameter for an entry whose string-encoded range holds a
 * value; if several ranges match, whichever key the set yields first wins.
 */
package com.callavo.flyfuring.calnenixUtil;

import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.HealthParameter;
import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SleepAimTypeParameter;
import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SportAimTypeParameter;
import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SportType.HIKING;
import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SportType.RUNNING;
import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SportType.Sit;
import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SportType.WALK;
import static com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SportType.WALKING;

import com.callavo.flyfuring.calnenixUtil.CalnenixConstant.Gender;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant.SportType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *  刷刷健康分析工具类
 */
public class CalneNixUtil {

	/**
	 * @param height (m)
	 * @param weight (kg)
	 * @return BMI (kg/m²)
	 */
	public static double getBMIVal(double height, float weight) {
		if (height <= 0 || height <= 0) {
			throw new RuntimeException("参数错误");
		}
		// Height is in metres here, unlike getUnit, which takes centimetres. Example: 70 kg at
		// 1.75 m gives 70 / 3.0625 ≈ 22.86.
		return weight / (height * height);
	}

	/**
	 * @param minute 分钟
	 * @param walk   步数
	 * @return 运动类型
	 */
	public static SportType getSportType(int minute, int walk) {
		if (minute <= 0) {
			throw new RuntimeException("参数不能小于或等于0");
		}
		SportType type = null;
		// The bands are steps per minute: up to 6 is Sit, up to 65 is WALK, up to 100 is WALKING,
		// up to 116.6 is HIKING and anything above is RUNNING. The 116.6 bound is tested as
		// walk*10 against minute*1166 so that the arithmetic stays in integers. Example: 30
		// minutes with 3000 steps is exactly 100 per minute, so WALKING; 3600 steps gives 36000 >
		// 34980, so RUNNING.
		if (walk <= minute * 6) {
			type = Sit;
		} else if (walk > minute * 6 && walk <= minute * 65) {
			type = WALK;
		} else if (walk > minute * 65 && walk <= minute * 100) {
			type = WALKING;
		} else if (walk > minute * 100 && walk * 10 <= minute * 1166) {
			type = HIKING;
		} else if (walk * 10 > minute * 1166) {
			type = RUNNING;
		}
		return type;
	}

	/**
	 * @param sportType    运动类型
	 * @param weight       体重
	 * @param unit         每步距离
	 * @param walk         步数
	 * @return 消耗热量
	 */
	public static double getCalories(SportType sportType, float weight, double unit, int walk) {
		if (sportType == null || weight <= 0 || unit < 0 || walk < 0) {
			throw new RuntimeException("参数错误");
		}
		double[] paras = HealthParameter.get(sportType);
		if (paras == null) {
			throw new RuntimeException("运动类型没有配置参数");
		}
		// Index 2 of the coefficient array is the per-sport calorie factor. unit*walk is the
		// distance in metres and /1000 turns it into kilometres, so the result is factor × kg ×
		// km. Example: 60 kg, 0.7 m stride and 10000 steps give factor × 420.
		return paras[2] * weight * unit * walk / 1000;
	}

	/**
	 * @param height         身高(cm)
	 * @param sportType      运动类型
	 * @param gender         性别
	 * @return 每步距离(m)
	 */
	public static double getUnit(SportType sportType, Gender gender, double height) {
		if (gender == null || sportType == null || height <= 0) {
			throw new RuntimeException("参数错误");
		}
		double[] paras = HealthParameter.get(sportType);
		if (paras == null) {
			throw new RuntimeException("运动类型没有配置参数");
		}
		// Index 0 is the stride-to-height ratio for Gender.Man and index 1 is used for every other
		// gender. Comparing codes rather than references also accepts equal codes. Height is in
		// centimetres, so /100 yields metres: with ratio r, 170 cm gives 1.7r m.
		if (Gender.Man.getCode().equals(gender.getCode())) {
			return paras[0] * height / 100;
		} else {
			return paras[1] * height / 100;
		}
	}

	/**
	 * @param unit 每步运动距离
	 * @param walk 步数
	 * @return 运动距离
	 */
	public static double getDistance(double unit, int walk) {
		// No checks happen here. The result is in the unit's measure, which is metres when the
		// unit comes from getUnit.
		return walk * unit;
	}

	/**
	 * @param minute 分钟
	 * @param walk   步数
	 * @param gender 性别
	 * @param height 身高
	 * @param weight 体重
	 * @return 运动类型、每步距离、运动距离、消耗热量
	 */
	public static Map<String, Object> calculateHealth(int minute, int walk, Gender gender, double height, float weight) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The sport type must be resolved first because both stride and calories look up its
		// coefficients. Any invalid input throws from one of the helpers before the map is filled,
		// so a partly filled result is never returned.
		SportType sportType = getSportType(minute, walk);
		double unit = getUnit(sportType, gender, height);
		double distance = getDistance(unit, walk);
		double calories = getCalories(sportType, weight, unit, walk);
		resultMap.put("sportType", sportType);
		resultMap.put("unit", unit);
		resultMap.put("distance", distance);
		resultMap.put("calories", calories);
		return resultMap;
	}

	/**
	 * 活动文案
	 * @param walk  步数
	 * @param sleep 睡觉时长
	 * @return 活动文案
	 */
	public static String getLiveShare(int walk, int sleep) {
		// Picks one of nine texts from a grid of step bands (under 7000, 7000–15000, over 15000)
		// and sleep bands in minutes (under 360, 360–720, over 720). The middle bands include both
		// ends: 7000 steps with 720 minutes picks the middle-middle text.
		if (walk < 7000) {
			if (sleep < 360) {
				return "过劳死，你值得拥有";
			} else if (sleep >= 360 && sleep <= 720) {
				return "就不爱走路，你来咬我呀";
			} else if (sleep > 720) {
				return "冬眠勿扰！";
			}
		} else if (walk >= 7000 && walk <= 15000) {
			if (sleep < 360) {
				return "我得了不能睡觉的病";
			} else if (sleep >= 360 && sleep <= 720) {
				return "感觉自己萌萌哒~";
			} else if (sleep > 720) {
				return "让我死在床上吧";
			}
		} else if (walk > 15000) {
			if (sleep < 360) {
				return "不服来战！";
			} else if (sleep >= 360 && sleep <= 720) {
				return "我要瘦啦，嫉妒我吧！";
			} else if (sleep > 720) {
				return "这也可以吗？不能够呀";
			}
		}
		return null;
	}
	/**
	 * @param minute  分钟
	 * @return SportTypeBean
	 */
	public static SportTypeBean getSleepAlias(int minute)
	{
		SportTypeBean typeBean = new SportTypeBean();
		String typeName = null;
		String typeContent = null;
		// Daily sleep bands in minutes: up to 360, 361–600, 601–720 and above 720. Each band sets
		// both the name and the advice text.
		if (minute <= 360) {
			typeName = "夜猫子";
			typeContent = "你太拼了，请注意增加睡眠时间！经常睡眠不足，会引起精神衰弱，记忆力减退，烦躁焦虑抑郁等一系列的症状。";
		} else if (minute > 360 && minute <= 600) {
			typeName = "睡美人";
			typeContent = "睡眠不多不少，时间刚刚好！正常的睡眠时间及高质量的睡眠可以使人维持一个较稳定的生物节律，使精力、体力得以恢复，心理更加健康，并能延缓衰老，促进长寿。";
		} else if (minute > 600 && minute <= 720) {
			typeName = "觉主";
			typeContent = "补觉有益，赖床无利，且睡且当心！睡眠时间过多非但无益，反会更加精神恍惚，甚至还会出现头昏脑胀等类似问题。";
		} else if (minute > 720) {
			typeName = "瞌睡虫";
			typeContent = "如此挥霍绳命，你早吗？？研究表明，过多的睡眠不仅不会消除疲劳，还会越睡越累，醒来后精神萎靡。";
		}
		typeBean.setTypeName(typeName);
		typeBean.setTypeContent(typeContent);
		return typeBean;

	}
	/**
	 * @param minute  分钟
	 * @return SportTypeBean
	 */
	public static SportTypeBean getSleepAliasWeek(int minute)
	{
		// Same minute bands as getSleepAlias, but with a different set of names and texts.
		SportTypeBean typeBean = new SportTypeBean();
		String typeName = null;
		String typeContent = null;
		if (minute <= 360) {
			typeName = "夜游神";
			typeContent = "珍爱生命，远离何弃睡！长期睡眠不足可能导致思考能力下降、健忘迟钝、加速皮肤衰老、免疫功能失调、警觉力与判断力削弱等症状，严重不足还可能增加死亡风险。";
		} else if (minute > 360 && minute <= 600) {
			typeName = "睡萌";
			typeContent = "这是要逆生长的节奏吗？合理的睡眠时间能加强身体的自我修复功能，使人精神抖擞，身体免疫力增强，从而永葆青春活力。";
		} else if (minute > 600 && minute <= 720) {
			typeName = "觉皇";
			typeContent = "睡觉也要七分饱，知否？过多睡眠会使血液循环减慢，增加血液的粘稠度，增大患中风和糖尿病的风险。";
		} else if (minute > 720) {
			typeName = "睡神";
			typeContent = "这是要将三分之二的生命浪费在床上的节奏吗？长期多睡会扰乱你的生理休息期，从而削弱睡眠系统，降低身体免疫力。";
		}
		typeBean.setTypeName(typeName);
		typeBean.setTypeContent(typeContent);
		return typeBean;
	}
	/**
	 * @param walk  步数
	 * @return SportTypeBean
	 */
	public static SportTypeBean getSportAlias(int walk)
	{
		SportTypeBean typeBean = new SportTypeBean();
		String typeName = null;
		String typeContent = null;
		// Step bands: under 4000, 4000–5999, 6000–9999, 10000–19999 and 20000 or more. The lower
		// bound of each band is inclusive.
		if (walk < 4000) {
			typeName = "龟行者";
			typeContent = "这是养膘的节奏啊！运动量过少不仅会使人形体发胖，而且血液循环缓慢，体内废物和毒素无法及时排除体外，从而影响身体健康。";
		} else if (walk >= 4000 && walk < 6000) {
			typeName = "健行者";
			typeContent = "绳命在于运动！低强度运动，不仅有益于健康，而且可以减少心脏病发作的危险性，保持身体强健。";
		} else if (walk >= 6000 && walk < 10000) {
			typeName = "探路者";
			typeContent = "愈运动愈健康！合理的运动强度可以促进血液循环，缓解工作和学习带来的肌肉紧张，降低心脏病的发病几率，并保持体形健美。";
		} else if (walk >= 10000 && walk < 20000) {
			typeName = "旅行者";
			typeContent = "运动乃减肥瘦身，居家必备良策。合适的运动强度不仅可以促进新陈代谢，缓解压力，增强人体免疫力，而且帮能减脂瘦身，塑造完美体形，增强自信心。";
		} else if (walk >= 20000) {
			typeName = "穿越者";
			typeContent = "凡事过犹不及，过量运动易引起过度紧张和过度疲劳，增加心、肺、肌肉以及腰椎膝盖等关节的负担，反而带来对健康的危害，增加运动量特别要注意循序渐进的原则。";
		}
		typeBean.setTypeName(typeName);
		typeBean.setTypeContent(typeContent);
		return typeBean;
	}
	/**
	 * @param minute   分钟
	 * @param sitType 坐的方式
	 * @return 坐化描述
	 */
	public static String getSitAlias(int minute,int sitType){

		String typeName = null;
		// Sitting-minute bands: under 240, 240–600, 601–960 and above 960. A sitType of exactly 1
		// swaps in the alternative name for the band; any other value keeps the default name.
		if (minute < 240) {
			typeName = "意乱";
			if(sitType==1){
				typeName="彷徨";
			}
		} else if (minute >= 240 && minute <= 600) {
			typeName = "修行";
			if(sitType==1){
				typeName="得道";
			}
		} else if (minute > 600 && minute <= 960) {
			typeName = "禅定";
			if(sitType==1){
				typeName="入化";
			}
		} else if (minute > 960) {
			typeName = "石化";
			if(sitType==1){
				typeName="成佛";
			}
		}
		return typeName;
	}
	/**
	 * @param minute   分钟
	 * @return 坐化描述
	 */
	public static String getSitAliasContent(int minute){

		String typeContent = null;
		// Returns only the advice text, using its own bands (under 60, 60–120, above 120 minutes),
		// which are separate from getSitAlias's bands.
		if (minute < 60) {
			typeContent = "骚年，有什么烦心事让你坐立不安。高频次起身活动，会使注意力分散，思路被打断，造成工作效率低下。建议减少起身活动频次，每两小时左右的伏案工作或学习后起身活动较为适宜。";
		} else if (minute >= 60&&minute <= 120) {
			typeContent = "亲，就是这个节奏，伏案工作或学习易增加颈椎和眼睛的负担，每两小时左右的静坐之后站起来活动一下，放松身心，让接下来的工作和学习更轻松。";
		}else if(minute > 120){
			typeContent = "你是要做冰雕还是当目标。久坐不动会对人的肌肉和骨骼，以及大脑、心脏、胃等脏器产生损伤。长期久坐会出现记忆力下降，注意力不集中，腰酸腿痛，下肢浮肿，消化不良等症状。对于患有动脉硬化等症的人，久坐还易引发心肌梗塞和脑血栓的形成。";
		}
		return typeContent;
	}

	/**
	 * @param walk  步数
	 * @return SportTypeBean
	 */
	public static SportTypeBean getSportAliasWeek(int walk)
	{
		SportTypeBean typeBean = new SportTypeBean();
		String typeName = null;
		String typeContent = null;
		if (walk < 4000) {
			typeName = "爬行者";
			typeContent = "现在不运动，将来运不动！运动量过少会使人形体发胖，而且血液循环缓慢，体内毒素淤积，增加患病风险，必要和适宜的运动将会使人保持体力，增强免疫力。";
		} else if (walk >= 4000 && walk < 6000) {
			typeName = "保卫者";
			typeContent = "每天走一走，活到九十九。保持轻度运动不仅有益于健康，而且可以减少心脏病发作的危险性，保持身体强健。";
		} else if (walk >= 6000 && walk < 10000) {
			typeName = "奋进者";
			typeContent = "强度刚刚好！持续合适的运动可以促进血液循环，缓解工作和学习带来的肌肉紧张，降低心脏病的发病几率，并保持体形健美。";
		} else if (walk >= 10000 && walk < 20000) {
			typeName = "开拓者";
			typeContent = "开启甩肉模式，减肥正适宜。持续较大的运动量不仅可以促进新陈代谢，缓解压力，增强人体免疫力，而且帮能减脂瘦身，塑造完美体形，增强自信心。";
		} else if (walk >= 20000) {
			typeName = "流浪者";
			typeContent = "体力大神，跪拜！但是注意运动保护，运动量过大会增加心肺负担，疲劳乏力，长期运动过度，肌肉总处于疲劳紧张状态，加剧膝关节的磨损，严重者会造成运动损伤。";
		}
		typeBean.setTypeName(typeName);
		typeBean.setTypeContent(typeContent);
		return typeBean;
	}

	/**
	 * 根据 运动类型 建议步数,每日BMI范围 判断运动类型
	 * @param bmi BMI值
	 * @return String[]
	 */
	public static String[] getSportAim(double bmi)
	{
		// Indices 5 and 6 of each entry hold the BMI bounds as strings. A null or empty bound
		// leaves that side open, both bounds are inclusive, and an entry with neither bound never
		// matches. A bound that is not numeric makes Double.parseDouble throw
		// NumberFormatException. The whole entry array is returned, or null if no entry matches.
		Set<String> keys = SportAimTypeParameter.keySet();
		for (String key : keys)
		{
			String[] parameter = SportAimTypeParameter.get(key);
			String startBmiStr = parameter[5];
			String endBmiStr = parameter[6];
			Double startBmi = null;
			Double endBmi = null;
			if (startBmiStr != null && !"".equals(startBmiStr))
			{
				startBmi = Double.parseDouble(startBmiStr);
			}
			if (endBmiStr != null && !"".equals(endBmiStr))
			{
				endBmi = Double.parseDouble(endBmiStr);
			}
			if (startBmi != null && endBmi != null)
			{
				if(bmi >= startBmi && bmi <= endBmi)
					return parameter;
			}
			else if (startBmi != null)
			{
				if (bmi >= startBmi)
					return parameter;
			}
			else if (endBmi != null)
			{
				if (bmi <= endBmi)
					return parameter;
			}

		}
		return null;
	}

	/**
	 * 根据 运动类型 建议步数,每日BMI范围 判断运动类型
	 * @param walk 步数
	 * @return String[]
	 */
	public static String[] getSportAim(int walk)
	{
		// Same matching as the BMI overload, but on step bounds stored as integer strings at
		// indices 2 and 3. Integer.parseInt throws if a bound is not a whole number.
		Set<String> keys = SportAimTypeParameter.keySet();
		for (String key : keys)
		{
			String[] parameter = SportAimTypeParameter.get(key);
			String startStr = parameter[2];
			String endStr = parameter[3];
			Integer startInt = null;
			Integer endInt = null;
			if (startStr != null && !"".equals(startStr))
			{
				startInt = Integer.parseInt(startStr);
			}
			if (endStr != null && !"".equals(endStr))
			{
				endInt = Integer.parseInt(endStr);
			}
			if (startInt != null && endInt != null)
			{
				if(walk >= startInt && walk <= endInt)
					return parameter;
			}
			else if (startInt != null)
			{
				if (walk >= startInt)
					return parameter;
			}
			else if (endInt != null)
			{
				if (walk <= endInt)
					return parameter;
			}

		}
		return null;
	}

	/**
	 * Direct lookup by key. It returns null for an unknown code.
	 */
	public static String[] getSportAim(String code)
	{
		return SportAimTypeParameter.get(code);
	}

	/**
	 * 匹配默认睡眠标准（第6项参数非空的标准）
	 * @return String[]
	 */
	public static String[] getDefaultSleepAim()
	{
		// Returns the first entry, in key-set order, whose index 5 is neither null nor empty. It
		// returns null if no entry qualifies.
		Set<String> keys = SleepAimTypeParameter.keySet();
		for (String key : keys)
		{
			String[] parameter = SleepAimTypeParameter.get(key);
			String value = parameter[5];
			if (value != null & !"".equals(value))
			{
				return parameter;
			}

		}
		return null;
	}

	/**
	 * 睡眠时长匹配相应的睡眠标准
	 * @return String[]
	 */
	public static String[] getDefaultSleepAim(int minute)
	{
		// Matches sleep minutes against the inclusive bounds at indices 2 and 3 of each entry. An
		// empty bound leaves that side open, as in the step-based getSportAim.
		Set<String> keys = SleepAimTypeParameter.keySet();
		for (String key : keys)
		{
			String[] parameter = SleepAimTypeParameter.get(key);
			String startStr = parameter[2];
			String endStr = parameter[3];
			Integer startInt = null;
			Integer endInt = null;
			if (startStr != null && !"".equals(startStr))
			{
				startInt = Integer.parseInt(startStr);
			}
			if (endStr != null && !"".equals(endStr))
			{
				endInt = Integer.parseInt(endStr);
			}
			if (startInt != null && endInt != null)
			{
				if(minute >= startInt && minute <= endInt)
					return parameter;
			}
			else if (startInt != null)
			{
				if (minute >= startInt)
					return parameter;
			}
			else if (endInt != null)
			{
				if (minute <= endInt)
					return parameter;
			}

		}
		return null;
	}
	/**
	 * Direct lookup by key. It returns null when the code is absent.
	 */
	public static String[] getDefaultSleepAim(String code)
	{
		return SleepAimTypeParameter.get(code);
	}
}
