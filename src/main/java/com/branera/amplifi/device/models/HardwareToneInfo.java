/*
 * Holds a hardware preset's name with its bank and position in the bank, and reports TONE_TYPE so
 * it can be listed beside BankItem entries.
 */
package com.branera.amplifi.device.models;

/**
 * A class to contain information related to a hardware preset.
 *
 */
public class HardwareToneInfo implements HardwareAdapterItem{

    private String name;
    /**
     * Both stay 0 until their setters run, since the constructor takes only the name.
     */
    private int bankNumber;
    private int positionInBank;

    public HardwareToneInfo(String name){
        this.name = name;
    }

    /**
     * Builds a new object with the same three values, so setters called on the copy leave this one
     * unchanged.
     */
    public HardwareToneInfo copy() {
        HardwareToneInfo returnToneInfo = new HardwareToneInfo(this.getName());
        returnToneInfo.setBankNumber(this.getBankNumber());
        returnToneInfo.setPositionInBank(this.getPositionInBank());
        return returnToneInfo;
    }

    public String getName() {
        return name;
    }

    @Override
    public Type getType() {
        return Type.TONE_TYPE;
    }

    public int getBankNumber() {
        return bankNumber;
    }

    public int getPositionInBank() {
        return positionInBank;
    }

    public void setBankNumber(int bankNumber) {
        this.bankNumber = bankNumber;
    }

    public void setPositionInBank(int positionInBank) {
        this.positionInBank = positionInBank;
    }
}
