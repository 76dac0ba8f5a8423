/*
 * Pairs a service UUID and a characteristic UUID with an optional byte payload; the two-argument
 * constructor leaves data null, so readers must handle a missing payload.
 */
package obronix.common.bledevice.bean;

import java.util.UUID;

public final class SyncCfg {
    public  UUID  serviceUUID ;
    public  UUID  charaUUID ;
    public byte[] data;

    public SyncCfg(UUID serviceUUID, UUID charaUUID, byte[] data) {
        this.serviceUUID = serviceUUID;
        this.charaUUID = charaUUID;
        this.data = data;
    }


    public SyncCfg(UUID serviceUUID, UUID charaUUID) {
        this.serviceUUID = serviceUUID;
        this.charaUUID = charaUUID;
    }
}
