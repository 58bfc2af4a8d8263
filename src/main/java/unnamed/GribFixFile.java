/*
 * Mutable holder filled through setters, with every field starting null; description and url can
 * be read back, while source is reachable only through toString.
 */
package unnamed;

/**
 * Simple POJO holding the source, description and url of a grib fix file.
 */

public class GribFixFile {



    public GribFixFile() {}

    private String source;
    private String description;
    private String url;


    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null, e.g. GribFixFile{source='null', description='x',
        // url='null'} when only the description was set.
        return "GribFixFile{" +
                "source='" + source + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
