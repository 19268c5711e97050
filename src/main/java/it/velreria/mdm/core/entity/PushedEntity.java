package it.velreria.mdm.core.entity;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Base class of the entities the MDM pushed on the device (Wi-Fi networks, e-mail accounts, apps),
 * kept in the mdm database so that they can be removed on unregistration.
 */
public class PushedEntity extends BaseModel {

}
