/*
 * Serializable holder for the client version support check in Version.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class VersionLoader implements Serializable {

    public ClientVersionSupportCheck Version;

}
