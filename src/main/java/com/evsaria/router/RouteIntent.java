package com.evsaria.router;

/**
 * A jump in progress: the URL it was asked for and the URL it goes to, which a rewrite may
 * change.
 */
public class RouteIntent {
    private final String originUrl;
    private String outputUrl;

    RouteIntent(String url) {
        originUrl = url;
        outputUrl = url;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getOutputUrl() {
        return outputUrl;
    }

    public void setOutputUrl(String url) {
        outputUrl = url;
    }

    /**
     * Builds a jump with the application context Router.init was given.
     */
    public static class Builder {
        private final String url;

        public Builder(String url) {
            this.url = url;
        }

        public boolean navigate() {
            return Router.with(Router.getContext(), url).navigate();
        }
    }
}
