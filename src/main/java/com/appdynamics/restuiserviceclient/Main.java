/*
 * Command-line entry point that reads a numeric option from the first argument and runs one
 * controller operation through a shared ClientFactory, printing the result or a confirmation.
 */
package com.appdynamics.restuiserviceclient;

public class Main 
{
    public static void main( String[] args )
    {
        ClientFactory clientFactory = new ClientFactory();
        
        // With no arguments it prints usage and exits with status 0, so a missing option is not
        // reported as a failure.
        if (args.length < 1) {
            System.out.println("Usage: java -jar restui-service-client.jar <option> <args>");
            System.out.println("where <option> = 1 for getAccessKey");
            System.out.println("where <option> = 2 for getApplicationId and args = applicationName");
            System.out.println("where <option> = 3 for updating default scope and args = applicationName");
            System.out.println("where <option> = 4 for deleting all apm applications");
            System.exit(0);
        }
        
        // A non-numeric first argument makes Integer.parseInt throw NumberFormatException before
        // any option runs.
        int option = Integer.parseInt(args[0]);
        if(option == 1) {
            String accessKey = clientFactory.getUserUiServiceClient().getAccessKey();
            System.out.println(accessKey);
        } else if (option == 2) {
            // Options 2 and 3 read args[1] without a length check, so leaving out the application
            // name throws ArrayIndexOutOfBoundsException.
            String applicationName = args[1];
            long id = clientFactory.getApplicationUiServiceClient().getApplicationIdByName(applicationName);
            System.out.println(String.valueOf(id));
        } else if (option == 3) {
            String applicationName = args[1];
            clientFactory.getTransactionConfigProtoUiServiceClient().
                    updateDefaultScopeWithAllTiersAddedToSelectedTiersList(applicationName);
            System.out.println("Added all app tiers to default scope");
        }else if (option == 4) {
            clientFactory.getApplicationUiServiceClient().deleteAllAPMApplications();
            System.out.println("Deleted all APM applications");
        }  else {
            System.out.println("Incorrect Option");
        }
    }
    
}
