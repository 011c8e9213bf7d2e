/*
 * Turns callbacks from one Bluetooth LE sensor into DataService updates, with type2 selecting the
 * kind: 0 a device whose connection details are only written to the Bluetooth log, 1 heart rate, 2
 * power, 3 cadence, 4 temperature, and anything else the fitness tag. Log text goes to the service
 * and Bluetooth logs, errors and battery levels go out as device messages under the kind's tag,
 * and readings feed the service's sample methods. Power and cadence sensors share the service's
 * lastCrankCount and lastCrankTime, and a power connection-state change resets the baselines the
 * next power reading starts from.
 */
package com.cyratia.service;

import android.content.Context;

import com.cyratia.share.bluetooth.BluetoothLeClient;

final class SensorCallback extends BluetoothLeClient
{
  /**
   * Sensor kind fixed at construction; every callback switches on it.
   */
  public final int        type2;
  final DataService       service2;

  public SensorCallback ( DataService service, Context context, String tag, int type )
  {
    super( context, tag );
    this.type2 = type;
    service2 = service;
  }

  /**
   * Every kind writes the line to both the service log and the Bluetooth log.
   */
  @Override
  public void logLine( String logText )
  {
    switch( type2 )
    {
      case 0:
        service2.logMessage( logText );
        service2.writeBtLog( logText );
        break;

      case 1:
        service2.logMessage( logText );
        service2.writeBtLog( logText );
        break;

      case 2:
        service2.logMessage( logText );
        service2.writeBtLog( logText );
        break;

      case 3:
        service2.logMessage( logText );
        service2.writeBtLog( logText );
        break;

      case 4:
        service2.logMessage( logText );
        service2.writeBtLog( logText );
        break;

      default:
        service2.logMessage( logText );
        service2.writeBtLog( logText );
        break;
    }
  }

  /**
   * Unlike logLine, this writes only to the Bluetooth log, for every kind.
   */
  @Override
  public void logMessage( String logText )
  {
    switch( type2 )
    {
      case 0:
        service2.writeBtLog( logText );
        break;

      case 1:
        service2.writeBtLog( logText );
        break;

      case 2:
        service2.writeBtLog( logText );
        break;

      case 3:
        service2.writeBtLog( logText );
        break;

      case 4:
        service2.writeBtLog( logText );
        break;

      default:
        service2.writeBtLog( logText );
        break;
    }
  }

  /**
   * Reports the error as a message entry for the device name under the kind's tag; type 0 uses
   * bt_any and unknown kinds bt_fitness.
   */
  @Override
  public void onError( String errorMessage )
  {
    switch( type2 )
    {
      case 0:
        String deviceAddress =  getDeviceName();
        service2.sendDeviceMessage( "bt_any", deviceAddress, "message", errorMessage );
        break;

      case 1:
        deviceAddress =  getDeviceName();
        service2.sendDeviceMessage( "bt_hrate", deviceAddress, "message", errorMessage );
        break;

      case 2:
        deviceAddress =  getDeviceName();
        service2.sendDeviceMessage( "bt_power", deviceAddress, "message", errorMessage );
        break;

      case 3:
        deviceAddress =  getDeviceName();
        service2.sendDeviceMessage( "bt_cadence", deviceAddress, "message", errorMessage );
        break;

      case 4:
        deviceAddress =  getDeviceName();
        service2.sendDeviceMessage( "bt_temperature", deviceAddress, "message", errorMessage );
        break;

      default:
        deviceAddress =  getDeviceName();
        service2.sendDeviceMessage( "bt_fitness", deviceAddress, "message", errorMessage );
        break;
    }
  }

  @Override
  public void onConnectionState( String deviceName, String deviceType, String available, String deviceAddress )
  {
    switch( type2 )
    {
      // Type 0 writes the reported fields to the Bluetooth log, disconnects btAnyDevice, and only
      // then sends the log file's path, so the lines are written before the path goes out.
      case 0:
        service2.writeBtLog( "" );
        service2.writeBtLog( "update_device" );

        service2.writeBtLog( "name = " + deviceName );
        service2.writeBtLog( "addr = " + deviceType );
        service2.writeBtLog( "stat = " + available );
        service2.writeBtLog( "data = " + deviceAddress );

        service2.btAnyDevice.disconnect();
        service2.sendDeviceMessage( "bt_log", service2.btLogFile.getPath(), "", "" );

        break;

      case 1:
        service2.onBtDeviceState( this, "bt_hrate", deviceName, available, deviceType, 0 );
        break;

      case 2:
        service2.onBtDeviceState( this, "bt_power", deviceName, available, deviceType, 1 );
        // Resetting these makes the next pwr reading take its crank and wheel totals as new zero
        // points and its index as the new torque reference; lastCrankTime, lastWheelTime and
        // gpsTimeOffset keep their old values.
        service2.firstCrankCount = -1;
        service2.lastCrankCount = 0;
        service2.firstWheelCount = -1l;
        service2.lastTorque = -1;
        break;

      case 3:
        service2.onBtDeviceState( this, "bt_cadence", deviceName, available, deviceType, 1 );
        break;

      case 4:
        service2.onBtDeviceState( this, "bt_temperature", deviceName, available, deviceType, -1 );
        break;

      default:
        service2.onBtDeviceState( this, "bt_fitness", deviceName, available, deviceType, -1 );
        break;
    }
  }

  @Override
  public void onData( String[] data )
  {
    switch( type2 )
    {
      // Null data clears the heart rate to 0 and lifts a negative hrMax to 0; an hrt reading
      // replaces the rate and raises hrMax when it is exceeded.
      case 1:
        if( data == null )
        {
          DataService.currentTimeMillis();
  
          service2.heartRate = 0;
          if( service2.hrMax < 0 )
          {
            service2.hrMax = 0;
          }
        }
        else if( data[0].equals( "bat" ) )
        {
          String deviceAddress = getDeviceName();
          service2.sendDeviceMessage( "bt_hrate", deviceAddress, "battery", data[1] );
        }
        else if( data[0].equals( "hrt" ) )
        {
          // parseInt throws NumberFormatException on a non-numeric field, and nothing here catches
          // it.
          int hrm = Integer.parseInt( data[1] );
  
          DataService.currentTimeMillis();
          service2.heartRate = hrm;
          if( service2.heartRate > service2.hrMax )
          {
            service2.hrMax = service2.heartRate;
          }
        }
        break;

      case 2:
        String deviceAddress =  getDeviceName();
        if( data == null )
        {
          service2.addPowerSample( 0.0f );
        }
        else if( data[0].equals( "bat" ) )
        {
          service2.sendDeviceMessage( "bt_power", deviceAddress, "battery", data[1] );
        }
        else if( data[0].equals( "ctrl" ) )
        {
          String status = data[1];
          service2.sendDeviceMessage( "bt_power", deviceAddress, "zero offset", status );
        }
        else if( data[0].equals( "pwr" ) )
        {
          // Fields 1 to 7 are power, intensity, index, wheel total, wheel time, crank total and
          // crank time; -1 in index, crank total or wheel total skips that part.
          int power = Integer.parseInt( data[1] );
          int intensity = Integer.parseInt( data[2] );
          int index =  Integer.parseInt( data[3] );
          long totalRevs =  Long.parseLong( data[4] );
          int totalTime =  Integer.parseInt( data[5] );
          int totalRevs2 = Integer.parseInt( data[6] );
          int totalTime2 =  Integer.parseInt( data[7] );

          service2.addPowerSample( power );

          // index is a counter wrapping at 2048: with lastTorque 2040 and index 5, 5 - 2040 =
          // -2035 becomes 13. The first reading after a reset only sets the reference, so it adds
          // a sample of 0.
          if( index != -1 )
          {
            int altitudeSamples;

            if( service2.lastTorque == -1 )
            {
              service2.lastTorque = index;
            }

            altitudeSamples = index - service2.lastTorque;
            if( altitudeSamples < 0 )
            {
              altitudeSamples += 0x0800;
            }

            service2.lastTorque = index;
            service2.addTorqueSample( altitudeSamples );
          }

          if( totalRevs2 != -1 )
          {
            // The first crank total after a reset becomes the baseline, so crankRevs counts from 0
            // and wraps at 65536.
            if( service2.firstCrankCount == -1 )
            {
              service2.logMessage( "CRANK REVOLUTIONS: " + totalRevs2 );
              service2.firstCrankCount = totalRevs2;
            }

            // crank revolutions since the first message
            int crankRevs = totalRevs2 - service2.firstCrankCount;
            if( crankRevs < 0 )
            {
              crankRevs += 0x0000000010000l;
            }

            int deltaRevs = crankRevs - service2.lastCrankCount;

            // Crank time is scaled by 0.001 below, so it is taken as milliseconds, wrapping at
            // 64000.
            int deltaTime = totalTime2 - service2.lastCrankTime;
            if( deltaTime < 0 )
            {
              deltaTime += 0x0fa00;
            }

            service2.lastCrankCount = crankRevs;
            service2.lastCrankTime = totalTime2;

            // No new revolution with no time change yields cadence 0, while no new revolution with
            // time elapsed adds nothing. Example: 1 revolution in 750 ms gives 1 * 60 / 0.75 = 80
            // per minute.
            if( deltaRevs == 0 )
            {
              if( deltaTime == 0 )
              {
                service2.addCadenceSample( 0.0f );
              }
            }
            else if( deltaTime > 0 )
            {
              service2.addCadenceSample( deltaRevs * 60 / ( (float)deltaTime * 0.001f ) );
            }
          }

          if( totalRevs != -1 )
          {
            // Wheel totals get the same baseline, wrapping at 2^32; gpsTimeOffset holds the
            // previous wheel count and the wheel time wraps at 32000.
            if( service2.firstWheelCount == -1 )
            {
              service2.logMessage( "WHEEL REVOLUTIONS: " + totalRevs );
              service2.firstWheelCount = totalRevs;
            }

            // wheel revolutions since the first message
            long wheelRevs = totalRevs - service2.firstWheelCount;
            if( wheelRevs < 0 )
            {
              wheelRevs += 0x00000000100000000l;
            }

            long deltaRevs = wheelRevs - service2.gpsTimeOffset;

            int deltaTime = totalTime - service2.lastWheelTime;
            if( deltaTime < 0 )
            {
              deltaTime += 0x07d00;
            }

            service2.gpsTimeOffset = wheelRevs;
            service2.lastWheelTime = totalTime;

            // Each revolution counts as 2.11 of distance: 2 revolutions in 1500 ms give 2 * 2.11 /
            // 1.5 ≈ 2.81 per second, and a zero or negative change gives speed 0.
            float totalDistance = (float)wheelRevs * 2.11f;

            float speed;
            if( (deltaRevs > 0) && (deltaTime > 0) )
            {
              speed = (float)deltaRevs * 2.11f / ( (float)deltaTime * 0.001f );
            }
            else
            {
              speed = 0.0f;
            }

            // The course is advanced from wheel data only while indoorSpeed is 0.
            if( service2.indoorSpeed == 0.0f )
            {
              service2.interpolateCourse( totalDistance, speed );
            }
          }
        }
        break;

      case 3:
        if( data == null )
        {
          service2.addCadenceSample( 0.0f );
        }
        else if( data[0].equals( "bat" ) )
        {
          deviceAddress =  getDeviceName();
          service2.sendDeviceMessage( "bt_cadence", deviceAddress, "battery", data[1] );
        }
        else if( data[0].equals( "cad" ) )
        {
          // The cadence sensor's totals are used without a baseline; its time wraps at 64000 like
          // the power crank time, and unlike the power path a reading with no new revolution
          // always adds cadence 0.
          int totalRevs = Integer.parseInt( data[3] );
          int totalTime = Integer.parseInt( data[4] );

          int deltaRevs = totalRevs - service2.lastCrankCount;

          int altitudeSamples = totalTime - service2.lastCrankTime;
          if( altitudeSamples < 0 )
          {
            altitudeSamples += 0x0fa00;
          }

          service2.lastCrankCount = totalRevs;
          service2.lastCrankTime = totalTime;

          if( deltaRevs == 0 )
          {
            service2.addCadenceSample( 0.0f );
          }
          else if( altitudeSamples > 0 )
          {
            service2.addCadenceSample( deltaRevs * 60 / ( (float)altitudeSamples * 0.001f ) );
          }
        }
        break;

      case 4:
        if( data == null )
        {
          service2.logTemperature( 0.0f );
        }
        else if( data[0].equals( "bat" ) )
        {
          deviceAddress = getDeviceName();
          service2.sendDeviceMessage( "bt_temperature", deviceAddress, "battery", data[1] );
        }
        else if( data[0].equals( "tmp" ) )
        {
          // Temperature arrives in hundredths: 2150 gives 21.5. Null data logs 0.
          int td = Integer.parseInt( data[1] );
          float temp = td * 0.01f;
          service2.logTemperature( temp );
        }
        break;

      case 5:
        // Type 5 only forwards battery levels; data for type 0 or any type above 5 is ignored.
        if( data != null )
        {
          if( data[0].equals( "bat" ) )
          {
            deviceAddress = getDeviceName();
            service2.sendDeviceMessage( "bt_fitness", deviceAddress, "battery", data[1] );
          }
          else
          {
            for( int i=0; i<data.length; i++ )
            {
            }
          }
        }
        break;
    }
  }
}
