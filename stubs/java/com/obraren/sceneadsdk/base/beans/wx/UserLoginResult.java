// Replacement of the maker's SDK (not served): the login answer, as fastjson reads it.
package com.obraren.sceneadsdk.base.beans.wx;

public class UserLoginResult {
    private AccountDto accountDto;
    private ConfigDto configDto;

    public AccountDto getAccountDto() {
        return accountDto;
    }

    public void setAccountDto(AccountDto accountDto) {
        this.accountDto = accountDto;
    }

    public ConfigDto getConfigDto() {
        return configDto;
    }

    public void setConfigDto(ConfigDto configDto) {
        this.configDto = configDto;
    }

    public static class AccountDto {
        private long userId;
        private String countryCode;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    }

    public static class ConfigDto {
        private boolean mstatus;

        public boolean isMstatus() {
            return mstatus;
        }

        public void setMstatus(boolean mstatus) {
            this.mstatus = mstatus;
        }
    }
}
