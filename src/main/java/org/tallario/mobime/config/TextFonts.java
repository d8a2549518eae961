package org.tallario.mobime.config;

/**
 * Classe que concentra as fontes disponíveis para o desenvolvimento da aplicação.
 */
public class TextFonts {

    /**
     * Each font path is this folder plus family folder and file, e.g.
     * fonts/Roboto/Roboto-Bold.ttf.
     */
    public final static String FONTS_FOLDER = "fonts/";

    public final static String FONT_BOLD = FONTS_FOLDER + "Roboto/" + "Roboto-Bold.ttf";

    public final static String FONT_BOOK = FONTS_FOLDER + "Roboto/" + "Roboto-Regular.ttf";

    public final static String FONT_MEDIUM = FONTS_FOLDER + "Roboto/" + "Roboto-Medium.ttf";

    public final static String FONT_LIGHT = FONTS_FOLDER + "Roboto/" + "Roboto-Light.ttf";
}
