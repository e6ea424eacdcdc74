/*
 * Holds the lowercase string keys that name product languages, with DEFAULT as the fallback key.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Constants for various product languages, with a string identifying the different languages a product supports.
 */
public final class ProductLanguage {
    public static final String JAVA = "java";
    public static final String NODEJS = "node.js";
    public static final String PYTHON = "python";
    public static final String CSHARP = "csharp";
    public static final String GOLANG = "golang";

    /**
     * RUBY has the same text as ProductPlatform.RUBY.
     */
    public static final String RUBY = "ruby";
    public static final String DOT_NET = ".net";
    public static final String DOT_NET_CORE = ".net-core";

    // Extra Languages
    public static final String ELIXIR = "elixir";
    /**
     * ELIXIR through SCALA have the same text as the ProductPlatform constants of the same name,
     * so a bare string cannot tell a language key from a platform key.
     */
    public static final String ERLANG = "erlang";
    public static final String RUST = "rust";
    public static final String SWIFT = "swift";
    public static final String PERL = "perl";
    public static final String LUA = "lua";
    public static final String SCALA = "scala";

    public static final String DEFAULT = "";
}
