package controllers

import javax.inject.Singleton

import fr.aquasys.rabbitmq.api.RPC

/**
 * One instance per injector; all behaviour is inherited from RPC.
 */
@Singleton
class MaterielController extends RPC {

}
