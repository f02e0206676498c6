package cn.quatevia.event;

    /**
     * Description: 积分和排名事件
     */
    public class PointAndRankingEvent {
    }
