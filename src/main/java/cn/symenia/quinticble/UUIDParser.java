/*
 * Walks advertising data as length–type–data records and collects each 16-bit and 128-bit service
 * UUID into a list in order of appearance. The length byte counts the type byte too, so each
 * branch consumes len − 1 data bytes; a zero length ends the walk.
 */
package cn.symenia.quinticble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 解析广播数据包含的UUID
 */
class UUIDParser {
    /**
     *
     * @param advertisedData 广播数据
     * @return UUID列表
     */
    public static List<UUID> parseUUIDs(final byte[] advertisedData) {
        List<UUID> uuids = new ArrayList<UUID>();

        int offset = 0;
        while (offset < (advertisedData.length - 2)) {
            int len = advertisedData[offset++];
            if (len == 0)
                break;

            int type = advertisedData[offset++];
            switch (type) {
                case 0x06:// 数量不完整的128位全局唯一标识符
                case 0x07:// 完成的128位全局唯一标识符
                    while (len >= 16) {
                        try {
                            // 广播格式和UUID wrap格式不一致
                            ByteBuffer buffer = ByteBuffer.wrap(advertisedData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                            long mostSignificantBit = buffer.getLong();
                            long leastSignificantBit = buffer.getLong();
                            uuids.add(new UUID(leastSignificantBit, mostSignificantBit));
                        }catch (IndexOutOfBoundsException e) {
                            // 数据不足16字节时跳过
                        }finally {
                            // Together with the offset++ above, this moves 16 bytes per UUID, even
                            // when the read failed.
                            offset += 15;
                            len -= 16;
                        }
                    }
                    break;
                case 0x02:// 数量不完整的16位服务标识符
                case 0x03:// 完成的16位服务标识符
                    while (len > 1) {
                        int uuid16 = advertisedData[offset++] & 0xFF;
                        uuid16 |= (advertisedData[offset++] & 0xFF) << 8;
                        len -= 2;
                        // Expands to the Bluetooth base UUID: bytes 0x01, 0xCC give uuid16 0xCC01
                        // and 0000cc01-0000-1000-8000-00805f9b34fb.
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                default:
                    offset += (len - 1);
                    break;
            }
        }

        return uuids;
    }
}
