package org.tallario.mobime.config;

/**
 * Classe que concentra variáveis utilizadas pela aplicação.
 */
public class AppSettings {

    /** Define o tempo máximo para as chamadas de serviços. */
    public static final int REQUEST_TIMEOUT = 60;

    /** Define a fonte padrão utilizada pela aplicação. */
    public static final String DEFAULT_FONT = TextFonts.FONTS_FOLDER + "Roboto/" + "Roboto-Medium.ttf";

}
