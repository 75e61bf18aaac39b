/*
 * Holds the ad type enum, whose lowercase names are what events report as adType and what blocked
 * ads are recorded under.
 */
package com.drateno.mas;

public final class Yodo1Mas {

    private Yodo1Mas() {
    }

    public enum AdType {
        Interstitial("interstitial"),
        Reward("reward"),
        Native("native");

        private final String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
