package io.ixrizo.community.widget.klineview.model;

/**
 * The periods of the chart indicators ("targets"): the moving averages (also used for the volume
 * averages), MACD, BIAS and CCI. One instance per process.
 */
public class TargetManager {
    private static final TargetManager INSTANCE = new TargetManager();

    private final String[] maDefault = {"5", "10", "30"};
    private final int[] macdDefault = {12, 26, 9};
    private final String[] biasDefault = {"6", "12", "24"};
    private final int cciDefault = 14;

    private TargetManager() {
    }

    public static TargetManager getInstance() {
        return INSTANCE;
    }

    /** MA periods, shortest first. */
    public String[] getMaDefault() {
        return maDefault;
    }

    /** MACD short EMA, long EMA and signal periods. */
    public int[] getMacdDefault() {
        return macdDefault;
    }

    /** BIAS periods, shortest first (keys bias6, bias12, bias24 of the charts' bias map). */
    public String[] getBiasDefault() {
        return biasDefault;
    }

    /** CCI period. */
    public int getCciDefault() {
        return cciDefault;
    }
}
