/*
 * Declares the method the application component uses to inject UtkonosApplication's fields.
 */
package ru.torletor.lentochka;

public interface UtkonosApplication_GeneratedInjector {
  void injectUtkonosApplication(UtkonosApplication application);
}
