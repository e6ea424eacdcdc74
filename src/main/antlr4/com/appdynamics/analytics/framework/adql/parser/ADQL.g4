/*
 * ADQL queries as the controller parses them: a select of fields from one event type, with an
 * optional where clause of conditions on the event's fields. ADQLQueryParserVisitor turns the
 * parse tree into a ParsedQuery.
 */
grammar ADQL;

query
    : SELECT selectList FROM eventType (WHERE booleanExpression)? EOF
    ;

selectList
    : '*'
    | fieldName (',' fieldName)*
    ;

eventType
    : identifier
    ;

// Alternatives listed first bind tighter: NOT before AND before OR.
booleanExpression
    : '(' booleanExpression ')'                        # nestedExpression
    | NOT booleanExpression                            # notExpression
    | booleanExpression AND booleanExpression          # andExpression
    | booleanExpression OR booleanExpression           # orExpression
    | predicate                                        # predicateExpression
    ;

predicate
    : fieldName comparisonOperator constant                        # comparePredicate
    | fieldName NOT? IN '(' constant (',' constant)* ')'           # inPredicate
    | fieldName NOT? LIKE STRING                                   # likePredicate
    | fieldName NOT? REGEXP STRING                                 # regexpPredicate
    | fieldName NOT? BETWEEN constant AND constant                 # betweenPredicate
    | fieldName IS NOT? NULL                                       # nullPredicate
    ;

comparisonOperator
    : EQ | NEQ | LT | LTE | GT | GTE
    ;

fieldName
    : identifier ('.' identifier)*
    ;

identifier
    : IDENTIFIER
    | QUOTED_IDENTIFIER
    ;

constant
    : STRING                                           # stringConstant
    | INTEGER                                          # integerConstant
    | DECIMAL                                          # decimalConstant
    | (TRUE | FALSE)                                   # booleanConstant
    ;

SELECT  : S E L E C T ;
FROM    : F R O M ;
WHERE   : W H E R E ;
AND     : A N D ;
OR      : O R ;
NOT     : N O T ;
IN      : I N ;
LIKE    : L I K E ;
REGEXP  : R E G E X P ;
BETWEEN : B E T W E E N ;
IS      : I S ;
NULL    : N U L L ;
TRUE    : T R U E ;
FALSE   : F A L S E ;

EQ  : '=' ;
NEQ : '!=' | '<>' ;
LTE : '<=' ;
LT  : '<' ;
GTE : '>=' ;
GT  : '>' ;

// A backslash escapes the character after it; a quote can also be written twice.
STRING
    : '\'' ( '\\' . | '\'\'' | ~['\\] )* '\''
    | '"' ( '\\' . | '""' | ~["\\] )* '"'
    ;

INTEGER : '-'? DIGIT+ ;
DECIMAL : '-'? DIGIT+ '.' DIGIT+ ;

IDENTIFIER        : [a-zA-Z_] [a-zA-Z_0-9]* ;
QUOTED_IDENTIFIER : '`' ~'`'+ '`' ;

WS : [ \t\r\n]+ -> skip ;

fragment DIGIT : [0-9] ;
fragment A : [aA] ; fragment B : [bB] ; fragment C : [cC] ; fragment D : [dD] ;
fragment E : [eE] ; fragment F : [fF] ; fragment G : [gG] ; fragment H : [hH] ;
fragment I : [iI] ; fragment K : [kK] ; fragment L : [lL] ; fragment M : [mM] ;
fragment N : [nN] ; fragment O : [oO] ; fragment P : [pP] ; fragment R : [rR] ;
fragment S : [sS] ; fragment T : [tT] ; fragment U : [uU] ; fragment W : [wW] ;
fragment X : [xX] ;
