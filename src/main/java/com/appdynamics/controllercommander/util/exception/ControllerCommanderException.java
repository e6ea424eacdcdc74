package com.appdynamics.controllercommander.util.exception;

/**
 * Controller commander exception that prints the controller's error text
 *
 */
public class ControllerCommanderException extends Throwable {

    String controllerExceptions;

    public ControllerCommanderException(String controllerException){
        super();
        this.controllerExceptions =  controllerException;
        // Printing happens as soon as the exception is built, so the text reaches stderr even if
        // it is never thrown.
        printStackTrace();
    }

    @Override
    public void printStackTrace() {
        String[] ceArr = controllerExceptions.split("Caused by:");

        // The text carries escaped line breaks (a literal backslash followed by 'n')
        for (String ep: ceArr){
            int end =0;
            while(true){
                int start = end;
                end = ep.indexOf("\\n", start);
                if (end < 0) {
                    if (start < ep.length())
                        System.err.println(ep.substring(start));
                    break;
                }
                System.err.println(ep.substring(start,end));
                // Step past the two characters of the escaped break, the backslash and the 'n'.
                end +=2;
            }
        }
    }
}
