package cn.belrotor.fmquicksearch;

/**
 * A place the quick search looks in: "apps" (the installed apps), or "package/activity" of an
 * app's searchable activity.
 */
public class SearchSource {
    private final String name;

    SearchSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
