package com.appdynamics.platform;

/**
 * Interface for a listener to be notified by the transaction manager on events related to transactions.
 *
 */
public interface ITransactionListener {
  /**
   * Method called before committing a transaction
   */
  void beforeCompletion();

  /**
   * Method called after a transaction is completed
   * @param committed true if the transaction commit was successful
   */
  void afterCompletion(boolean committed);
}
