package cn.quatevia.event;

public class MessageToMainEvent {
    /**
     * Case code chosen by the sender; no values declared here.
     */
    public int witch;
    public MessageToMainEvent(int witch){
            this.witch = witch;
    }
}
