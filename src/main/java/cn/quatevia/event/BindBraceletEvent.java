package cn.quatevia.event;

public class BindBraceletEvent {
    /**
     * Case code chosen by the sender; no values declared here.
     */
    public int witch;
    public BindBraceletEvent(int witch){
            this.witch = witch;
    }
}
