package cn.quatevia.event;

    public class TargetEvent {
    }
