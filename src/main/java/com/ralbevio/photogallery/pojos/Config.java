/*
 * Holds a tutorial flag stored as an int rather than a boolean.
 */
package com.ralbevio.photogallery.pojos;

public class Config {

    private int isTutorial;

    public int getIsTutorial() {
        return isTutorial;
    }

    public void setIsTutorial(int isTutorial) {
        this.isTutorial = isTutorial;
    }
}
