package cn.quatevia.network;

/** A callback that takes the server's answer as the raw text of its body. */
public abstract class RowMessageHandler implements Protocol.CallBack {

    @Override
    public void getMessage(String message, String paramUrl) {
        handleResp(message);
    }

    protected abstract void handleResp(String rowResp);
}
