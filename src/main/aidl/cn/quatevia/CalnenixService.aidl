// The bracelet's smart-card channel for other apps (service/CalneNix2SZTService): open it (the
// card powered on), send APDUs to the card, close it; each answer comes back to the callback.
package cn.quatevia;

import cn.quatevia.CalnenixCallback;

interface CalnenixService {
    void openChannel(CalnenixCallback listListener);

    void closeChannel(CalnenixCallback listListener);

    void sendTransactionData(in byte[] data, CalnenixCallback listListener);
}
