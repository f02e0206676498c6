package cn.quatevia.ui.component;

/**
 * One sleep segment with a single status, from start hour:minute to end hour:minute.
 */
public class SleepStatusData {

  public int status; // 这段数据的睡眠状态
  public int startHour; // 起始时
  public int startMin; // 起始分
  public int endHour; // 结束时
  public int endMin; // 结束分
}
