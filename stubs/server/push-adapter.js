// Stand-in for the real push service (Google's Firebase Cloud Messaging, which can't be
// reached here). It delivers nothing: it records each push it is asked to send as one JSON
// line in a log file and reports every Android installation as sent.
const fs = require('fs');
const path = require('path');

class PushAdapter {
  constructor({ logFile }) {
    this.logFile = logFile;
  }

  getValidPushTypes() {
    return ['android'];
  }

  send(body, installations) {
    const record = {
      time: new Date().toISOString(),
      data: body.data,
      installations: installations.map((i) => ({
        objectId: i.objectId,
        installationId: i.installationId,
        userID: i.userID,
        deviceToken: i.deviceToken,
      })),
    };
    fs.mkdirSync(path.dirname(this.logFile), { recursive: true });
    fs.appendFileSync(this.logFile, JSON.stringify(record) + '\n');
    return Promise.resolve(installations.map((device) => ({ device, transmitted: true })));
  }
}

module.exports = PushAdapter;
