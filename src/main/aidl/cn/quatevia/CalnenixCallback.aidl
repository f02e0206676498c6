// The answers of the smart-card channel (CalnenixService): 0 done, else a failure code; an APDU's
// answer comes with its response bytes.
package cn.quatevia;

interface CalnenixCallback {
    void openChanel(int code);

    void closeChannel(int code);

    void sendTransactionData(int code, in byte[] data);
}
