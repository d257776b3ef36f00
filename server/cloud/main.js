// Cloud functions the app calls.

// HomeActivity.onCreate: params installationId (the _Installation's objectId) and deviceToken.
Parse.Cloud.define('setDeviceToken', async (request) => {
  const { installationId, deviceToken } = request.params;
  const installation = await new Parse.Query(Parse.Installation).get(installationId, { useMasterKey: true });
  installation.set('deviceToken', deviceToken);
  await installation.save(null, { useMasterKey: true });
  return true;
});

// Configurations.sendPushNotification: params userObjectID and data (the message text).
Parse.Cloud.define('pushAndroid', async (request) => {
  const { userObjectID, data } = request.params;
  const where = new Parse.Query(Parse.Installation);
  where.equalTo('userID', userObjectID);
  await Parse.Push.send({ where, data: { alert: data } }, { useMasterKey: true });
  return 'Push sent';
});
