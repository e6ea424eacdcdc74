package com.appdynamics.analytics.framework.adql.parser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parses ADQL query text into the parse tree of the ADQL grammar (ADQL.g4), which
 * {@link ADQLQueryParserVisitor} turns into a parsed query.
 */
public final class ADQLAntlrParser {

    /**
     * Lexing and parsing errors are not recovered from: the first one ends the parse.
     */
    private static final BaseErrorListener THROWING_ERROR_LISTENER = new BaseErrorListener() {
        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                                String msg, RecognitionException e) {
            throw new ADQLParsingException(
                    String.format("Could not parse query at line %d, position %d: %s", line, charPositionInLine, msg), e);
        }
    };

    private ADQLAntlrParser() {
    }

    /**
     * @throws ADQLParsingException if the text is no ADQL query
     */
    public static ParseTree adqlToParseTree(String adqlQuery) {
        ADQLLexer lexer = new ADQLLexer(CharStreams.fromString(adqlQuery));
        lexer.removeErrorListeners();
        lexer.addErrorListener(THROWING_ERROR_LISTENER);

        ADQLParser parser = new ADQLParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(THROWING_ERROR_LISTENER);
        return parser.query();
    }
}
