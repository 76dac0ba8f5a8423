/*
 * Holds one GATT step and can be made only through the three factories, because the constructor is
 * private; the getters return the values exactly as stored.
 */
package obronix.common.bledevice;

import java.util.UUID;

/**
 * One step of the startup queue: the target service and characteristic, what to do with it
 * (1 read, 2 write, 3 write without response, 4 enable notification) and the data to write.
 */
public class BleUnitTask {

    private UUID u_service;
    private UUID u_chara;
    private int optionType;
    private byte[] data;

    private BleUnitTask(UUID u_service, UUID u_chara, int optionType, byte[] data) {
        this.u_service = u_service;
        this.u_chara = u_chara;
        this.optionType = optionType;
        this.data = data;
    }

    public static BleUnitTask createRead(UUID u_service, UUID u_chara) {
        // Reads always use option type 1 and carry no data.
        return new BleUnitTask(u_service, u_chara, 1, null);
    }

    /**
     * optionType is stored as given, so the caller chooses 2 or 3; the data array is kept by
     * reference, not copied.
     */
    public static BleUnitTask createWrite(UUID u_service, UUID u_chara, int optionType, byte[] data) {
        return new BleUnitTask(u_service, u_chara, optionType, data);
    }

    public static BleUnitTask createNotifyOrIndicate(UUID u_service, UUID u_chara, int optionType) {
        // Notification steps carry no data; the caller's option type is stored unchanged.
        return new BleUnitTask(u_service, u_chara, optionType, null);
    }

    public UUID getU_service() {
        return u_service;
    }

    public UUID getU_chara() {
        return u_chara;
    }

    public int getOptionType() {
        return optionType;
    }

    public byte[] getData() {
        return data;
    }
}
