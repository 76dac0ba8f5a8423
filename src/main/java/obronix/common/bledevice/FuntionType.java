/*
 * Holds which measurements and features a connected device supports, filled from a short
 * capability code read from the device. parserFromDevice turns the raw bytes into a string and
 * reads two two-digit numbers from it. The first is a feature level that parserFromValue expands
 * into the flag fields, and the second is a push flag. debugInfo and toString only format the
 * result.
 */
package obronix.common.bledevice;

/**
 *
 * @Description：对设备功能的配置
 *
 */
public class FuntionType {
    public boolean rateAble = true;//心率
    public boolean oxAble = false;//血氧
    public boolean bloodAble = false;//血压
    public boolean tempAble = false;//体温
    public boolean hrv = false;//心率变异性
    public boolean af = false;//房颤

    public boolean pushMsg = false;//推送信息
    /**
     * Raw capability text. parserFromDevice overwrites it before parsing, and of the formatting
     * methods only toString reports it.
     */
    public String code = "0101";


    /**
     * Builds a fresh instance from the device bytes, decoded with the platform default charset.
     * Example: "0401" gives level 4, so heart rate, oxygen and blood pressure are on, and push 01
     * sets pushMsg true; any push value other than 1 leaves it false. Input shorter than four
     * characters throws StringIndexOutOfBoundsException, and non-digit text throws
     * NumberFormatException.
     */
    public static FuntionType parserFromDevice(byte[] data) {
        FuntionType funtionType = new FuntionType();
        funtionType.code = new String(data);
        int funtion = Integer.valueOf(funtionType.code.substring(0, 2));
        parserFromValue(funtionType, funtion);

        int push = Integer.valueOf(funtionType.code.substring(2, 4));
        funtionType.pushMsg = (push == 1);
        return funtionType;
    }

    /**
     * For levels 1 to 8, heart rate is always on and the other three flags follow the bits of the
     * level minus one: bit 0 is oxygen, bit 1 blood pressure and bit 2 temperature. For instance,
     * 6 gives 5, binary 101, so oxygen and temperature are on. Level 9 also turns on hrv and af.
     * Unknown levels hit the default and change nothing, so a new instance keeps its
     * heart-rate-only defaults.
     */
    public static void parserFromValue(FuntionType funtionType, int value) {
        switch (value) {
            case 1:
                funtionType.rateAble = true;
                funtionType.oxAble = false;
                funtionType.bloodAble = false;
                funtionType.tempAble = false;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 2:
                funtionType.rateAble = true;
                funtionType.oxAble = true;
                funtionType.bloodAble = false;
                funtionType.tempAble = false;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 3:
                funtionType.rateAble = true;
                funtionType.oxAble = false;
                funtionType.bloodAble = true;
                funtionType.tempAble = false;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 4:
                funtionType.rateAble = true;
                funtionType.oxAble = true;
                funtionType.bloodAble = true;
                funtionType.tempAble = false;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 5:
                funtionType.rateAble = true;
                funtionType.oxAble = false;
                funtionType.bloodAble = false;
                funtionType.tempAble = true;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 6:
                funtionType.rateAble = true;
                funtionType.oxAble = true;
                funtionType.bloodAble = false;
                funtionType.tempAble = true;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 7:
                funtionType.rateAble = true;
                funtionType.oxAble = false;
                funtionType.bloodAble = true;
                funtionType.tempAble = true;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 8:
                funtionType.rateAble = true;
                funtionType.oxAble = true;
                funtionType.bloodAble = true;
                funtionType.tempAble = true;
                funtionType.hrv = false;
                funtionType.af = false;
                break;
            case 9:
                funtionType.rateAble = true;
                funtionType.oxAble = true;
                funtionType.bloodAble = true;
                funtionType.hrv = true;
                funtionType.af = true;
                break;
            default:
                break;

        }
    }

    /**
     * Multi-line log text of the flags; unlike toString, it leaves out the raw code.
     */
    public String debugInfo() {
        StringBuilder funtionTypeSb = new StringBuilder();
        funtionTypeSb.append("rateAble:").append(rateAble).append("\n");
        funtionTypeSb.append("oxAble:").append(oxAble).append("\n");
        funtionTypeSb.append("bloodAble:").append(bloodAble).append("\n");
        funtionTypeSb.append("tempAble:").append(tempAble).append("\n");
        funtionTypeSb.append("hrv:").append(hrv).append("\n");
        funtionTypeSb.append("af:").append(af).append("\n");
        funtionTypeSb.append("pushMsg:").append(pushMsg).append("\n");
        return funtionTypeSb.toString();
    }

    @Override
    public String toString() {
        return "FuntionType{" +
                "rateAble=" + rateAble +
                ", oxAble=" + oxAble +
                ", bloodAble=" + bloodAble +
                ", tempAble=" + tempAble +
                ", hrv=" + hrv +
                ", af=" + af +
                ", pushMsg=" + pushMsg +
                ", code='" + code + '\'' +
                '}';
    }
}
