package app.carinfo;

import android.os.Bundle;

/**
 * Car info that CarService sends to each client registered through CarServiceAidl code 1.
 */
interface CarServiceCallback {
    void notifyBundleChanged(in Bundle bundle);
    void notifyBundleUpdate(in Bundle bundle);

    void onSpeedChanged(int speed);
    void onTrackChanged(int track);
    void onRadarChanged(int frontLeft, int frontMidLeft, int frontMidRight, int frontRight,
            int outerLeft, int outerMidLeft, int outerMidRight, int outerRight,
            int rearRight, int rearMidRight, int rearMidLeft, int rearLeft,
            int sideRight, int sideMidRight, int sideMidLeft, int sideLeft);
    void updateEngineSpeed(int speed);

    void setCode(int code);
    void setCount(int count);
    void setLevel(int level);
    void setMode(int mode);
    void setState(int state);
    void setProgress(float progress);
    void setName(String name);

    void setActivated(boolean on);
    void setActive(boolean on);
    void setAvailable(boolean on);
    void setCharging(boolean on);
    void setChecked(boolean on);
    void setConnected(boolean on);
    void setEnabled(boolean on);
    void setExpanded(boolean on);
    void setFocused(boolean on);
    void setHighlighted(boolean on);
    void setLocked(boolean on);
    void setMuted(boolean on);
    void setPlaying(boolean on);
    void setPressed(boolean on);
    void setReverse(boolean on);
    void setRunning(boolean on);
    void setSelected(boolean on);
    void setVisible(boolean on);

    void setAlertText(int value, String unit);
    void setDisplayText(int value, String unit);
    void setErrorText(int value, String unit);
    void setInfoText(int value, String unit);
    void setStatusText(int value, String unit);
    void setWarningText(int value, String unit);
    void updateSteeringAngle(int value, String unit);

    void setCoordinates(int state, int level);
    void setDimensions(int state, int level);
    void setScreenSize(int state, int level);
    void setWindow(int state, int level);

    void setBrakePressure(float value, String unit);
    void updateAirflow(float value, String unit);
    void updateAltitude(float value, String unit);
    void updateAverageSpeed(float value, String unit);
    void updateBatteryVoltage(float value, String unit);
    void updateBoostPressure(float value, String unit);
    void updateCoolantTemp(float value, String unit);
    void updateDistance(float value, String unit);
    void updateEngineLoad(float value, String unit);
    void updateEngineRpm(float value, String unit);
    void updateFuelLevel(float value, String unit);
    void updateFuelRate(float value, String unit);
    void updateGearRatio(float value, String unit);
    void updateHeading(float value, String unit);
    void updateIntakeTemp(float value, String unit);
    void updateLength(float value, String unit);
    void updateOdometer(float value, String unit);
    void updateOilPressure(float value, String unit);
    void updatePower(float value, String unit);
    void updateRange(float value, String unit);
    void updateSpeed(float value, String unit);
    void updateThrottlePosition(float value, String unit);
    void updateTirePressure(float value, String unit);
    void updateYawRate(float value, String unit);
}
