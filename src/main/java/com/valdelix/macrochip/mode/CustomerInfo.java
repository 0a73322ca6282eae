/*
 * Holds device details read from a raw byte packet: a customer enum, a model byte, a version byte
 * and whether a second camera is present.
 */
package com.valdelix.macrochip.mode;

public class CustomerInfo {

    private CustomerEnum customerEnum;

    private byte model;
    private byte version;
    private boolean doubleCamera;

    public CustomerEnum getCustomerEnum() {
        return customerEnum;
    }

    public void setCustomerEnum(CustomerEnum customerEnum) {
        this.customerEnum = customerEnum;
    }

    public boolean isDoubleCamera() {
        return doubleCamera;
    }

    public void setDoubleCamera(boolean doubleCamera) {
        this.doubleCamera = doubleCamera;
    }

    public byte getModel() {
        return model;
    }

    public void setModel(byte model) {
        this.model = model;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Accepts only packets of at least ten bytes whose byte 4 is 0x05. Such a packet always maps
     * to HAN_NUO_WEI, with model from byte 5 and version from byte 6, and it sets doubleCamera
     * only when byte 7 is 0xff. Any other array returns null, and a null array throws.
     */
    public static CustomerInfo analysis(byte[] data) {
        if (data.length >= 10 && data[4] == (byte) 0x05) {
            CustomerInfo customerInfo = new CustomerInfo();
            customerInfo.setCustomerEnum(CustomerEnum.HAN_NUO_WEI);
            customerInfo.setModel(data[5]);
            customerInfo.setVersion(data[6]);
            customerInfo.setDoubleCamera(data[7] == (byte) 0xff);
            return customerInfo;
        }
        return null;
    }
}
