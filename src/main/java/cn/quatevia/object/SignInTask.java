package cn.quatevia.object;

/**
 * 签到任务封装对象
 */
public class SignInTask {
    /**  当前进度 */
    public String progress;
    /**  目标量 */
    public String obj;
    /**  目标量的单位 */
    public String objUnit;
    /**  任务赠送的积分 */
    public String bonus;
    /**  任务标题 */
    public String name;
    /**  任务logo */
    public String logo;
}
