package unnamed;

/** A language and region pair, as "language:region" in settings. */
public class LanguageRegion {
    public final String language;
    public final String region;

    public LanguageRegion(String language, String region) {
        this.language = language;
        this.region = region;
    }
}
