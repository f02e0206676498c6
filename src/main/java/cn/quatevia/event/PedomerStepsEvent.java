package cn.quatevia.event;

    /**
     * 计步的Event
     */
    public class PedomerStepsEvent {
    }
