/*
 * Bank entry for a list of hardware items, holding only a bank id and reporting BANK_TYPE.
 */
package com.branera.amplifi.device.models;

public class BankItem implements HardwareAdapterItem{

    private int bankId;

    public BankItem(int bankId){
        this.bankId = bankId;
    }

    public int getBankId() {
        return bankId;
    }

    @Override
    public Type getType() {
        return Type.BANK_TYPE;
    }
}
