package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.framework.adql.parser.ADQLLexer;
import com.appdynamics.analytics.framework.adql.parser.ADQLParser;
import com.appdynamics.ui.api.analytics.adql.AdqlUiService;
import com.appdynamics.ui.api.analytics.adql.request.ADQLValidationRequest;
import com.appdynamics.ui.api.analytics.adql.response.ADQLValidationResponse;
import com.appdynamics.ui.api.analytics.adql.response.ErrorDetails;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Checks ADQL queries against the controller's ADQL grammar (the grammar the analytics query
 * parser uses), with the row limit the event queries take at their end.
 */
public class AdqlUiServiceImpl extends AUiService implements AdqlUiService {

    private static final Pattern LIMIT = Pattern.compile("\\s+LIMIT\\s+\\d+\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Valid, or invalid with the line, column and message of the first syntax error.
     */
    @Override
    public ADQLValidationResponse validateQuery(ADQLValidationRequest request) {
        List<ErrorDetails> errors = new ArrayList<>();
        BaseErrorListener listener = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg,
                                    RecognitionException e) {
                if (errors.isEmpty()) {
                    errors.add(new ErrorDetails(line, charPositionInLine, msg));
                }
            }
        };
        ADQLLexer lexer = new ADQLLexer(CharStreams.fromString(LIMIT.matcher(request.getQueryString()).replaceFirst("")));
        lexer.removeErrorListeners();
        lexer.addErrorListener(listener);
        ADQLParser parser = new ADQLParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(listener);
        parser.query();
        return errors.isEmpty() ? ADQLValidationResponse.valid() : ADQLValidationResponse.invalid(errors.get(0));
    }

    /**
     * The grammar has no functions beyond its own: no additional function is known.
     */
    @Override
    public List<String> getAdditionalAdqlFunctions() throws ServerException {
        return new ArrayList<>();
    }
}
